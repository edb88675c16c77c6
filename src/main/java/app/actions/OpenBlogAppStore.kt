/*
 * Click action that hands LinkLauncher.openMarketOrUrl the main activity and the blog app's fixed
 * Play Store listing address.
 */
package app.actions

import app.util.LinkLauncher
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenBlogAppStore(private val activity: MainActivity) : VoidCallback {

    override fun invoke() {
        LinkLauncher.openMarketOrUrl(
            activity,
            "https://play.google.com/store/apps/details?id=com.nhn.android.blog"
        )
    }
}
