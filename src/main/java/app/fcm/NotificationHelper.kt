/*
 * Turns each push message into a notification that opens MainActivity with the message data
 * attached. showNotification copies FcmPackingData into a Serializable FcmSerialData for the
 * intent extra. It then wraps the intent in a PendingIntent keyed by a time-based ID, builds the
 * notification on a fixed channel, creates that channel on Android 8.0 and later, and posts it.
 */
package app.fcm

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.fcm.model.FcmPackingData
import app.fcm.model.FcmSerialData
import com.prilevan.book.mobile.MainActivity
import com.prilevan.book.mobile.R

@SuppressLint("UnspecifiedImmutableFlag")
object NotificationHelper {

    /**
     * The builder and the channel use this ID; on Android 8.0+ a notification whose channel does
     * not exist is not shown.
     */
    private const val CHANNEL_ID = "vbook_noti_channel"

    fun showNotification(
        context: Application,
        title: String,
        message: String,
        fcmDatas: FcmPackingData
    ) {


        val activityIntent = Intent(context, MainActivity::class.java)
            .apply {
                // Together these flags reuse a running MainActivity at the top of the task, which
                // then gets the intent through onNewIntent.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Intent extras need a Serializable, and FcmPackingData is not one.
                val serialData = FcmSerialData(
                    fcmDatas.loadUrl,
                    fcmDatas.title,
                    fcmDatas.message,
                    fcmDatas.imageUrl,
                    fcmDatas.icon
                )
                putExtra("NOTI", serialData)
            }

        val pendingIntentFlag: Int
        // Android 12+ requires a mutability flag; older versions get FLAG_ONE_SHOT, so the intent
        // can be sent only once.
        pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }

        // The current time gives each call its own ID, so notifications stack instead of replacing
        // each other. toInt keeps the low 32 bits, so the ID may be negative. It is also the
        // request code, so each notification keeps its own pending intent and data.
        val notificationId = System.currentTimeMillis().toInt()
        val pendingNotificationIntent = PendingIntent.getActivity(
            context, notificationId, activityIntent,
            pendingIntentFlag or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The vibration pattern alternates wait and vibrate times in milliseconds and applies only
        // below Android 8.0, where the channel governs vibration.
        val builder = NotificationCompat.Builder(
            context,
            CHANNEL_ID
        )
            .setAutoCancel(true)
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingNotificationIntent)
            .setContentTitle(title)
            .setContentText(message)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_notif))
            .setSmallIcon(R.mipmap.ic_stat_chat)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(notificationId, builder.build())

    }

}
