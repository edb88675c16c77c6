/*
 * Starts BackTaskService with extra ID=1 once the given activity's lifecycle reaches CREATED,
 * suspending the caller until then.
 */
package app.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.whenCreated
import com.prilevan.book.mobile.services.BackTaskService

internal class DoTaskAtFirstCoroutine(
    private val baseActivity: BaseFrameActivity,
    private val activity: AppCompatActivity,
) {
    suspend fun invokeSuspend() {

        // The block waits for baseActivity's CREATED state, but the service is started with the
        // second activity as its context.
        baseActivity.whenCreated {
            StartServiceCoroutine(activity).invokeSuspend()
        }
    }

    class StartServiceCoroutine(
        private val context: AppCompatActivity,
    ) {
        suspend fun invokeSuspend() {
            val serviceIntent = Intent(context, BackTaskService::class.java)
            serviceIntent.putExtra("ID", 1)
            context.startService(serviceIntent)
        }
    }
}
