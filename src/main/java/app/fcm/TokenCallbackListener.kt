/*
 * Turns a Play services Task failure into a plain message string for a callback.
 */
package app.fcm

import com.google.android.gms.tasks.OnFailureListener

/**
 * Passes the failure's message on, or "" when it has none.
 */
class TokenCallbackListener(private val fn: (String) -> Unit) : OnFailureListener {
    override fun onFailure(e: Exception) {
        fn(e.message ?: "")
    }
}
