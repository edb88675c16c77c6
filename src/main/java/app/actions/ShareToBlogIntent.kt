/*
 * Shares a link to the blog app: the url and title query parameters of targetUrl become the text
 * and subject of a plain-text SEND intent limited to that package. If either parameter is missing,
 * nothing happens; if the try block throws, targetUrl is opened with a VIEW intent instead.
 */
package app.actions

import android.content.Intent
import android.net.Uri
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class ShareToBlogIntent(
    private val activity: MainActivity?,
    private val targetUrl: String?
) : VoidCallback {

    override fun invoke() {
        try {
            val uri = Uri.parse(targetUrl)
            // Throws for an opaque URI such as mailto:, which sends control to the catch.
            val urlString = uri.getQueryParameter("url")
            val title = uri.getQueryParameter("title")

            if (urlString != null && title != null) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
                intent.putExtra(Intent.EXTRA_TEXT, urlString)
                intent.setPackage("com.nhn.android.blog")

                activity!!.settingsLauncher.launch(intent)
            }
        } catch (e: Exception) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
            activity!!.settingsLauncher.launch(intent)
        }
    }
}
