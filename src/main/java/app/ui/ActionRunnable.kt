/*
 * Runs one of three UI actions chosen by kind: 0 shows the network dialog on MainActivity, 1 shows
 * it on any AppCompatActivity, and any other value requests camera and media permissions. The
 * context must be the activity type that the chosen branch casts to, or the cast throws
 * ClassCastException.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.prilevan.book.mobile.MainActivity
import app.dialog.NetworkDialog

class ActionRunnable(private val context: Context, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = context as MainActivity
                // Unlike kind 1, this branch skips the dialog when the activity is finishing.
                if (!activity.isFinishing) {
                    NetworkDialog.NetworkDialogs.create(activity.activityContext, MainActivity.NoOpAction.instance)
                    NetworkDialog.NetworkDialogs.show()
                }
            }

            1 -> {
                val activity = context as AppCompatActivity
                NetworkDialog.NetworkDialogs.create(activity, DialogAction.instance)
                NetworkDialog.NetworkDialogs.show()
            }
            else -> {
                val activity = context as Activity
                // API 33 (TIRAMISU) and up request READ_MEDIA_IMAGES and POST_NOTIFICATIONS, while
                // older levels request the storage read/write pair; both use request code 10002,
                // so results come back under the same code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(activity, arrayOf("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.POST_NOTIFICATIONS"), 10002)
                } else {
                    ActivityCompat.requestPermissions(activity, arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"), 10002)
                }
            }
        }
    }
}
