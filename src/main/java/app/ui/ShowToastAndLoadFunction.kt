/*
 * Click handler that posts a toast-message TaskRunnable to the UI thread, then loads the home URL
 * in the given web view.
 */
package app.ui

import android.view.View
import com.prilevan.book.mobile.MainActivity
import com.prilevan.book.mobile.R
import com.prilevan.book.mobile.wv.CommonWebView
import runnables.TaskRunnable

internal class ShowToastAndLoadFunction(
    private val activity: MainActivity,
    private val webView: CommonWebView,
) : (View) -> Unit {
    override fun invoke(value: View) {
        val context = activity.activityContext
        val message = context.getString(R.string.str_toast_msg)
        activity.runOnUiThread(TaskRunnable(1, context, message))
        // The load starts right after posting, without waiting for the posted runnable to run.
        webView.loadUrl(MainActivity.HOME_URL)
    }
}
