package app.fcm

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * fn runs at most once per completed task.
 */
class TokenCompleteListener(private val fn: (String) -> Unit) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        // Only a successful task with a non-empty token is passed on
        if (task.isSuccessful) {
            val tokenValue: String = task.result
            if (tokenValue.length > 0) {
                fn(tokenValue)
            }
        }
    }
}
