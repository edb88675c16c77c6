/*
 * Lets callers start an IntentSender prompt without holding a concrete Activity.
 */
package intentsender

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle

/**
 * Starts an IntentSender for a result, in the form of Activity.startIntentSenderForResult.
 */
interface IntentSenderStarter {
    /**
     * flagsMask picks which fill-in intent flags change, and flagsValues gives their new values.
     */
    fun startIntentSenderForResult(
        intentSender: IntentSender,
        requestCode: Int,
        fillInIntent: Intent?,
        flagsMask: Int,
        flagsValues: Int,
        extraFlags: Int,
        options: Bundle?,
    )
}
