/*
 * Runs a stored callback when a dialog button is pressed: mode 0 calls it with no arguments, and
 * any other mode passes true.
 */
package app.dialog

import android.content.DialogInterface

class CallbackClickListener(val callback: Function<*>, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(mode) {
            0 -> { // call fn callFnBack()
                val callFnBack = callback as () -> Unit
                callFnBack.invoke()
            }
            else -> { // call fn callbackFn(true)
                // The callback must take one Boolean here, or this cast fails.
                val callbackFn = callback as (Boolean) -> Unit
                callbackFn.invoke(true)
            }
        }
    }
}
