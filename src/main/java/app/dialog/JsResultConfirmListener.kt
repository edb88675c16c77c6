/*
 * Confirms the given JsResult on click, and a null result throws at the !! assertion.
 */
package app.dialog

import android.content.DialogInterface
import android.webkit.JsResult

class JsResultConfirmListener(val result: JsResult?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        this.result!!.confirm()
    }
}
