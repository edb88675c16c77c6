/*
 * Feeds data messages into the push messaging service and checks the notification it posts, its
 * channel, and the intent a tap sends to MainActivity with the message as an FcmSerialData extra
 * named NOTI. Other tests cover the rest of that path: MainActivity loading the NOTI page on start
 * and on a new intent, and new tokens reaching FcmTokenStorage from the service and from the
 * start-up token listener. A further test checks that SecurePrefs keeps values after its cached
 * instance is dropped. Each test begins with TestDevice.setUp, so earlier tokens and preferences
 * are gone.
 */
package com.prilevan.book.mobile

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import app.fcm.FcmTokenStorage
import app.fcm.PushMessagingService
import app.fcm.TokenCompleteListener
import app.fcm.model.FcmSerialData
import app.ui.EncryptedPrefsInitializer
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import secureprefs.SecurePrefs

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before
    fun start() = TestDevice.setUp()

    private fun receive(vararg data: Pair<String, String>): Notification {
        // A fresh service is built for each message. The single call fails the test unless exactly
        // one notification was posted.
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
        data.forEach { (key, value) -> message.addData(key, value) }
        service.onMessageReceived(message.build())
        return shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
    }

    /**
     * The content intent is a PendingIntent, and its shadow gives the intent a tap would send.
     */
    private fun tapped(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun pushBecomesANotificationThatOpensItsPage() {
        // The manifest must declare this service for the messaging event action, or no push would
        // reach it.
        val declared = TestDevice.context().packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(TestDevice.context().packageName), 0)
        assertEquals(PushMessagingService::class.java.name, declared.single().serviceInfo.name)

        val notification = receive(
            "loadUrl" to "https://mobile.example/notice/5", "title" to "새 소식", "message" to "교재가 나왔습니다",
            "imageUrl" to "https://mobile.example/i.png", "icon" to "book")
        val manager = TestDevice.context().getSystemService(NotificationManager::class.java)
        // The channel is created with high importance, and the notification cancels itself once
        // tapped.
        assertEquals("vbook_noti_channel", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("vbook_noti_channel").importance)
        assertEquals("새 소식", shadowOf(notification).contentTitle)
        assertEquals("교재가 나왔습니다", shadowOf(notification).contentText)
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        val intent = tapped(notification)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The extra holds loadUrl, title, message, imageUrl and icon in that order, each copied
        // from the data field of that name.
        assertEquals(
            FcmSerialData("https://mobile.example/notice/5", "새 소식", "교재가 나왔습니다", "https://mobile.example/i.png", "book"),
            intent.getSerializableExtra("NOTI"))
    }

    @Test
    fun eachNotificationOpensItsOwnPage() {
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        // Both messages go through the same service. Every notification it shows must open the
        // page whose number is in its own title, and the second message must be among them.
        for (n in 1..2) {
            service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("loadUrl", "https://mobile.example/notice/$n").addData("title", "소식 $n").build())
            Thread.sleep(2)
        }
        val shown = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(shown.any { shadowOf(it).contentTitle == "소식 2" })
        for (notification in shown) {
            // The number after the space in the title, such as 2 for the second message, picks the
            // page the tap must open.
            val n = shadowOf(notification).contentTitle.toString().substringAfter(' ')
            assertEquals(FcmSerialData("https://mobile.example/notice/$n", "소식 $n", "", "", ""),
                tapped(notification).getSerializableExtra("NOTI"))
        }
    }

    @Test
    fun missingPushFieldsAreEmpty() {
        // Only a title is sent, so every other field comes through as an empty string, both in the
        // notification text and in the extra.
        val notification = receive("title" to "알림")
        assertEquals("", shadowOf(notification).contentText)
        assertEquals(FcmSerialData("", "알림", "", "", ""), tapped(notification).getSerializableExtra("NOTI"))
    }

    @Test
    fun tappedNotificationLoadsItsPageOnStartAndWhenBroughtBack() {
        val first = Intent(TestDevice.context(), MainActivity::class.java)
            .putExtra("NOTI", FcmSerialData("https://mobile.example/notice/1"))
        // setup runs the whole start, so the NOTI extra loads its page instead of the home page.
        // newIntent on the running activity then loads the next page.
        val controller = Robolectric.buildActivity(MainActivity::class.java, first).setup()
        val webView = controller.get().binding.webView
        assertEquals("https://mobile.example/notice/1", shadowOf(webView).lastLoadedUrl)

        controller.newIntent(Intent(first).putExtra("NOTI", FcmSerialData("https://mobile.example/notice/2")))
        assertEquals("https://mobile.example/notice/2", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun newTokenIsStoredAndMarkedChanged() {
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        // A new token is saved, and the changed flag that getPushToken reports is set to true.
        service.onNewToken("t1")
        assertEquals("t1", FcmTokenStorage.getToken(service))
        assertEquals(true, FcmTokenStorage.getFbOrigin(service))
    }

    @Test
    fun tokenAskedForAtStartIsStoredOnlyWhenTheTaskGivesOne() {
        val activity = TestDevice.launch()
        val listener = TokenCompleteListener(EncryptedPrefsInitializer(activity))
        // A failed task and an empty result both leave nothing stored, so the token still reads as
        // empty. Only a non-empty result is saved.
        listener.onComplete(Tasks.forException(IllegalStateException("no server")))
        listener.onComplete(Tasks.forResult(""))
        assertEquals("", FcmTokenStorage.getToken(activity))
        listener.onComplete(Tasks.forResult("t2"))
        assertEquals("t2", FcmTokenStorage.getToken(activity))
    }

    @Test
    fun securePrefsKeepValuesAcrossInstancesAndReadMissingAsEmpty() {
        SecurePrefs.Factory.getInstance(TestDevice.context())
        SecurePrefs.putString("UUID", "abc")
        // Dropping the cached prefs makes getInstance open the store again, and the value still
        // reads back. A key that was never written reads as empty.
        SecurePrefs.prefs = null
        SecurePrefs.Factory.getInstance(TestDevice.context())
        assertEquals("abc", SecurePrefs.getString("UUID"))
        assertEquals("", SecurePrefs.getString("absent"))
    }
}
