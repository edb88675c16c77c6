/*
 * Packages an overlay visibility change as a Runnable; visibility takes a View constant such as
 * View.GONE.
 */
package app.ui

import com.prilevan.book.mobile.AppConstants

/**
 * Sets the visibility of the whole overlay.
 */
class LayoutVisibilityRunnable(private val owner: AppConstants, private val visibility: Int) : Runnable {
    override fun run() {
        owner.binding.overlayLayout.container.visibility = visibility
    }
}
