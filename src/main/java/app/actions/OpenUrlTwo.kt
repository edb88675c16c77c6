/*
 * Click action that launches a VIEW intent for targetUrl through the activity's settingsLauncher;
 * invoking it with a null activity or address throws NullPointerException.
 */
package app.actions

import android.content.Intent
import android.net.Uri
import com.prilevan.book.mobile.MainActivity
import app.callback.VoidCallback

class OpenUrlTwo(
    private val activity: MainActivity?,
    private val targetUrl: String?
) : VoidCallback {

    override fun invoke() {
        val url = targetUrl!!

        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
        activity!!.settingsLauncher.launch(intent)
    }
}
