/*
 * Click action that gives LinkLauncher.openMarketOrUrl the main activity and a fixed Play Store
 * listing address to open.
 */
package app.actions

import app.util.LinkLauncher
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenTwitterStore(private val activity: MainActivity) : VoidCallback {

    override fun invoke() {
        LinkLauncher.openMarketOrUrl(
            activity,
            "https://play.google.com/store/apps/details?id=com.twitter.android"
        )
    }
}
