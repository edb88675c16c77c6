/*
 * Runs the supplied no-argument callback when a dialog button is clicked, and both branches of the
 * mode switch make the same call.
 */
package app.dialog

import android.content.DialogInterface

class InvokeClickListener(val callback: () -> Unit, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(mode) {
            0 -> { // call fn callFnBackY()
                callback.invoke()
            }
            else -> { // call fn callFnBack()
                callback.invoke()
            }
        }
    }
}
