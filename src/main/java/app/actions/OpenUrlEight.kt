/*
 * Click action that opens targetUrl with a VIEW intent through the activity's settingsLauncher; a
 * null activity or address throws NullPointerException when invoked.
 */
package app.actions

import android.content.Intent
import android.net.Uri
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenUrlEight(
    private val activity: MainActivity?,
    private val targetUrl: String?
) : VoidCallback {

    override fun invoke() {
        val url = targetUrl!!

        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        activity!!.settingsLauncher.launch(intent)
    }
}
