/*
 * Writes root check messages to Logcat under one tag, at warning or error level.
 */
package rootcheck

import android.util.Log

object AppLog {
    private const val TAG = "RootCheck"

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
