/*
 * Kind 0 posts three overlay updates to the UI thread in a fixed order; any other kind shows the
 * str_update_cancel string as a short toast, which needs a thread with a Looper.
 */
package app.ui

import android.view.View
import android.widget.Toast
import com.prilevan.book.mobile.AppConstants
import com.prilevan.book.mobile.R

class ToastRunnable(private val owner: AppConstants, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // On the UI thread these run at once, in order; on any other thread they are
                // queued in this same order.
                owner.runOnUiThread(ViewVisibilityRunnable(owner, View.GONE))
                owner.runOnUiThread(ViewUpdateRunnable(owner))
                owner.runOnUiThread(LayoutVisibilityRunnable(owner, View.GONE))
            }
            else -> {
                val msg = owner.getString(R.string.str_update_cancel)
                Toast.makeText(owner, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
