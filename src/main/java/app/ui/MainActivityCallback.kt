/*
 * Handles results for MainActivity: it passes a picked file Uri to the activity's pending
 * filePathCallback, reports chooser cancellations, sends intent-sender launches to the activity's
 * launcher, and checks completed Play services tasks. The owner is held as Any and cast in each
 * callback, so each method needs an owner of the matching type.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.prilevan.book.mobile.AppConstants
import com.prilevan.book.mobile.MainActivity
import guard.OwnerGuard
import intentsender.IntentSenderStarter

internal class MainActivityCallback(
    private val owner: Any,
) : ActivityResultCallback<ActivityResult>, IntentSenderStarter, OnCompleteListener<Any?> {
    override fun onActivityResult(result: ActivityResult) {
        val activity = owner as MainActivity
        val resultCode = result.resultCode

        if (resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                try {
                    if (activity.filePathCallback != null) {
                        // Only the single Uri in data.data is passed on; a null Uri makes !!
                        // throw, the catch swallows it, and the callback gets no answer.
                        activity.filePathCallback!!.onReceiveValue(arrayOf(data.data!!))
                    }
                } catch (e: Exception) {
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            try {
                activity.onChooserCanceled()
            } catch (e: Exception) {
                // Runs when onChooserCanceled throws: it answers the callback with null and clears
                // it so it is not used again.
                try {
                    activity.filePathCallback!!.onReceiveValue(null)
                    activity.filePathCallback = null
                } catch (ex: Exception) {
                }
            }
        }
        // Runs for every result code, including codes other than OK and CANCELED.
        activity.afterChooserResult(activity.activityContext)
    }

    override fun onComplete(task: Task<Any?>) {
        OwnerGuard.check(owner)
        if (task.isCanceled) {
            throw NullPointerException()
        }
    }

    override fun startIntentSenderForResult(
        intentSender: IntentSender,
        requestCode: Int,
        fillInIntent: Intent?,
        flagsMask: Int,
        flagsValues: Int,
        extraFlags: Int,
        options: Bundle?,
    ) {
        val activity: AppConstants = owner as AppConstants
        // The incoming fill-in intent and flag arguments are not passed on; only the IntentSender
        // reaches the launcher.
        val request = IntentSenderRequest.Builder(intentSender)
            .setFillInIntent(null)
            .setFlags(0, 0)
            .build()
        activity.intentSenderLauncher.launch(request)
    }
}
