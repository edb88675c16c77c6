/*
 * A dialog button listener that only closes the dialog; a null dialog is ignored.
 */
package app.dialog

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
