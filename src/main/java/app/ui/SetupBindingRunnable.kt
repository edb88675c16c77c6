/*
 * Sets up the overlay of the owner's binding: it sets the container's visibility, blanks the
 * message text if asked, and attaches a BindingClickListener that carries the callback and
 * context. It touches views, so it must run on the UI thread.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity
import com.prilevan.book.mobile.AppConstants

class SetupBindingRunnable(
    private val owner: AppConstants,
    private val visibility: Int,
    private val clearText: Boolean,
    private val callback: (AppCompatActivity) -> Unit,
    private val context: AppCompatActivity,
) : Runnable {

    override fun run() {
        owner.binding.overlayLayout.container.visibility = visibility
        if (clearText) {
            owner.binding.overlayLayout.messageText.setText("")
        }
        owner.binding.overlayLayout.actionButton.setOnClickListener(BindingClickListener(owner, callback, context))
    }
}
