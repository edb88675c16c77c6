/*
 * Runs one of three deferred tasks chosen by taskMode, casting its two untyped targets to the
 * types that mode expects. Mode 0 initializes the Initializer stored as a map entry's key. Mode 1
 * shows an indefinite snackbar whose restart action runs a callback. Any other mode reads login
 * cookies for the web view's current page. A target of the wrong type throws ClassCastException
 * when run.
 */
package runnables

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.prilevan.book.mobile.R
import app.actions.JsBridge
import app.click.CallbackClickListener
import app.integrity.NaverLoginUtil
import startup.Initializer

/**
 * target2 is ignored in mode 0.
 */
class ActionRunnable(private val taskMode: Int, private val target1: Any, private val target2: Any) : Runnable {

    override fun run() {
        when (taskMode) {
            0 -> {
                ((target1 as Map.Entry<*, *>).key as Initializer).initialize()
            }
            1 -> {
                val mActivity = target1 as AppCompatActivity
                @Suppress("UNCHECKED_CAST")
                val mCallback = target2 as () -> Unit
                val visualView = mActivity.findViewById<View>(android.R.id.content)
                // LENGTH_INDEFINITE keeps the notice on screen until the user acts or it is
                // dismissed.
                val notif = Snackbar.make(visualView, mActivity.getString(R.string.str_update_ok), Snackbar.LENGTH_INDEFINITE)
                notif.setAction(mActivity.getString(R.string.str_restart), CallbackClickListener(mCallback))
                notif.show()
            }
            else -> {
                val js = target1 as JsBridge
                @Suppress("UNCHECKED_CAST")
                val uuidCallback = target2 as (Boolean) -> Unit
                val currentUrl = js.webView.url
                // A null URL or an empty LoginID leaves the callback uncalled, so it never
                // receives false here.
                if (currentUrl != null) {
                    val cookiesManaged = NaverLoginUtil.parseLoginCookies(currentUrl)
                    // Only continue when a user is logged in on the current page
                    if (cookiesManaged.LoginID.isNotEmpty()) {
                        uuidCallback.invoke(true)
                    }
                }
            }
        }
    }
}
