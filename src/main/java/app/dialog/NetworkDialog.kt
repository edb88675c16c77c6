/*
 * Holds one shared network alert dialog: NetworkDialogs.create builds it with a single negative
 * button that runs the given callback, and show displays the dialog that create last stored.
 */
package app.dialog

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import com.prilevan.book.mobile.R

object NetworkDialog {
    lateinit var networkDialog: Dialog

    object NetworkDialogs {
        fun create(ctx: AppCompatActivity, callFnBack: () -> Unit) {
            val networkDialog = android.app.AlertDialog
                .Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(R.string.str_network)
                .setNegativeButton(R.string.str_confirm, CallbackClickListener(callFnBack, 0))
                .create()

            // The local val shadows the field, so the qualified name is needed, and each call
            // replaces any earlier dialog.
            NetworkDialog.networkDialog = networkDialog
        }

        /**
         * create must run first, or reading the unset lateinit field throws.
         */
        fun show() {
            networkDialog.show()
        }
    }
}
