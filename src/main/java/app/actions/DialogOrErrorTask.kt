/*
 * Wraps one of two deferred actions as a Runnable so it can be posted and run later: mode 0 shows
 * an alert dialog with one confirm button, and any other mode hands the throwable to an error
 * callback with a null first argument.
 */
package app.actions

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.dialog.DismissClickListener
import app.callback.ErrorCallback
import java.io.Serializable

class DialogOrErrorTask : Runnable {
    private val target: Any?
    private val payload: Any?
    private val detail: Serializable?
    private val mode: Int

    // mode 0: target is the activity, payload the title, detail the message;
    // otherwise payload is the error callback and detail the throwable
    constructor(target: Any?, payload: Any?, detail: Serializable?, mode: Int) {
        this.target = target
        this.payload = payload
        this.detail = detail
        this.mode = mode
    }

    override fun run() {
        when (mode) {
            0 -> {
                // The casts in each branch throw ClassCastException when the stored fields do not
                // match the chosen mode.
                val builder = AlertDialog.Builder(target as Activity)
                builder.setTitle(payload as String?)
                    .setMessage(detail as String?)
                    .setPositiveButton("확인", DismissClickListener())
                builder.create().show()
            }
            else -> {
                val callback = payload as ErrorCallback
                callback.invoke(null, detail as Throwable?)
            }
        }
    }
}
