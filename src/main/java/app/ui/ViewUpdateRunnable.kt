/*
 * Packages the update-complete text change as a Runnable; it changes only the message, not any
 * visibility.
 */
package app.ui

import com.prilevan.book.mobile.AppConstants
import com.prilevan.book.mobile.R

/**
 * Shows the update-complete message in the overlay.
 */
class ViewUpdateRunnable(private val owner: AppConstants) : Runnable {
    override fun run() {
        owner.binding.overlayLayout.messageText.setText(R.string.str_update_ok)
    }
}
