/*
 * On a dialog button press, mode 0 cancels the JsResult held in payload, and any other mode runs
 * payload as a no-argument callback.
 */
package app.dialog

import android.content.DialogInterface
import android.webkit.JsResult

class CancelClickListener(val mode: Int, val payload: Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(mode) {
            0 -> { //call fn result.cancel()
                val result = payload as JsResult
                result.cancel()
            }
            else -> {
                val callFnBackN = payload as () -> Unit
                callFnBackN.invoke()
            }
        }
    }
}
