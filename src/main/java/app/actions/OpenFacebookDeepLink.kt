package app.actions

import android.content.Intent
import android.net.Uri
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenFacebookDeepLink(
    private val pageUrl: String?,
    private val activity: MainActivity?,
    private val fallbackActivity: MainActivity?
) : VoidCallback {

    override fun invoke() {
        val deepLink = "fb://facewebmodal/f?href=${Uri.encode(pageUrl)}"
        // without an activity, open the plain address through the fallback activity
        if (activity == null) {
            // This branch is outside the try, so a null pageUrl or fallbackActivity throws instead
            // of being ignored.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl!!))
            fallbackActivity!!.settingsLauncher.launch(intent)
            return
        }
        try {
            // pageUrl is encoded into href, so its own query stays whole; the parsed intent's data
            // part becomes the address viewed.
            val uri = Intent.parseUri(deepLink, Intent.URI_INTENT_SCHEME)
            val finalUri = Uri.parse(uri.dataString)
            val intent = Intent(Intent.ACTION_VIEW, finalUri)
            activity.settingsLauncher.launch(intent)
        } catch (e: Exception) {
            // 실패는 무시
        }
    }
}
