/*
 * Sends MainActivity's task to the background, then finishes it and removes it from recents,
 * ignoring any exception.
 */
package app.ui

import com.prilevan.book.mobile.MainActivity

class FinishTaskFunction(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        try {
            activity.moveTaskToBack(true)
            activity.finishAndRemoveTask()
        } catch (e: Exception) {
        }
    }
}
