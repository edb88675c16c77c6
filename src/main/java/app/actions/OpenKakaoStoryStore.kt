/*
 * Click action that passes the main activity and one app's fixed Play Store listing address to
 * LinkLauncher.openMarketOrUrl.
 */
package app.actions

import app.util.LinkLauncher
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenKakaoStoryStore(private val activity: MainActivity) : VoidCallback {

    override fun invoke() {
        LinkLauncher.openMarketOrUrl(
            activity,
            "https://play.google.com/store/apps/details?id=com.kakao.story"
        )
    }
}
