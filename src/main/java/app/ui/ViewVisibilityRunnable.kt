/*
 * Packages a visibility change for the overlay button alone as a Runnable, leaving the container
 * as it is.
 */
package app.ui

import com.prilevan.book.mobile.AppConstants

/**
 * Sets the visibility of the overlay's button.
 */
class ViewVisibilityRunnable(private val owner: AppConstants, private val visibility: Int) : Runnable {
    override fun run() {
        owner.binding.overlayLayout.actionButton.visibility = visibility
    }
}
