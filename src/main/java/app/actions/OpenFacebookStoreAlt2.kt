/*
 * Makes the same call as OpenFacebookStore, passing the main activity and the identical Play Store
 * listing address to LinkLauncher.openMarketOrUrl.
 */
package app.actions

import app.util.LinkLauncher
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenFacebookStoreAlt2(private val activity: MainActivity) : VoidCallback {

    override fun invoke() {
        LinkLauncher.openMarketOrUrl(
            activity,
            "https://play.google.com/store/apps/details?id=com.facebook.katana"
        )
    }
}
