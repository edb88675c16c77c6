package app.ui

import android.app.Activity
import com.prilevan.book.mobile.MainActivity

class FinishTaskFunction(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        val act: Activity = activity
        try {
            // The task goes to the background, then is removed. Exceptions from either call are
            // ignored.
            act.moveTaskToBack(true)
            act.finishAndRemoveTask()
        } catch (e: Exception) {
        }
    }
}
