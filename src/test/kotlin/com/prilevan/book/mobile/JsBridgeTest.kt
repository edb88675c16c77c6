/*
 * Drives the JavaScript bridge the way the page does. Each test posts a JSON message naming a
 * targetFunc, lets the main looper run, and reads the answer from the last script the WebView
 * evaluated. The post helper turns that script back into the JSON detail, so tests can check
 * args.value, the isSuccessfull flag and the request fields echoed back. Device state such as
 * permissions, network transports, notification settings, cookies and stored push tokens is set
 * through Robolectric shadows before posting. Requests that get no answer are checked by the
 * permission request, started activity or dialog they cause instead.
 */
package com.prilevan.book.mobile

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.NetworkCapabilities
import android.webkit.CookieManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.actions.JsBridge
import app.fcm.FcmTokenStorage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The page's messages, posted to the bridge MainActivity registered, and the answers
 * dispatched back into the page.
 */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    /**
     * Both fields are set again before every test, so no test sees an activity or bridge left over
     * from another.
     */
    private lateinit var activity: MainActivity
    private lateinit var bridge: JsBridge

    @Before
    fun start() {
        // Runs before launch so the activity starts with fresh preferences and a Wi-Fi network.
        TestDevice.setUp()
        activity = TestDevice.launch()
        // Takes the object MainActivity registered under JS_INTERFACE_NAME; the cast fails the
        // setup if that object is not a JsBridge.
        bridge = shadowOf(activity.binding.webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) as JsBridge
    }

    /** Posts the message as a page would and returns the answer's detail, or null if none came. */
    private fun post(json: String): JSONObject? {
        // Kept so a new answer can be told apart from a script that was already there.
        val before = shadowOf(activity.binding.webView).lastEvaluatedJavascript
        bridge.postMessage(json)
        TestDevice.idle()
        val script = shadowOf(activity.binding.webView).lastEvaluatedJavascript
        // If there is no script, or the script is the very same object as before, the bridge
        // evaluated nothing for this message and the caller gets null.
        if (script == null || script === before) return null
        // The answer is a string literal inside a detail object, and the two cuts keep only what
        // lies between its opening and closing quotes.
        val literal = script.substringAfter("{detail : '").substringBeforeLast("'}));")
        // Reads the string literal as the page's JavaScript would
        val detail = Regex("""\\(.)""").replace(literal) { if (it.groupValues[1] == "n") "\n" else it.groupValues[1] }
        // Once unescaped, the detail is plain JSON. For example, an escaped quote turns back into
        // a quote and a backslash-n turns into a newline before parsing.
        return JSONObject(detail)
    }

    @Test
    fun getVersionAnswersTheAppVersionKeepingTheRequest() {
        val answer = post("""{"targetFunc":"getVersion","callbackId":"c1"}""")!!
        // args.value carries the answer itself, and the success flag arrives as the string true
        // rather than a boolean.
        assertEquals("1.1.1.8", answer.getJSONObject("args").getString("value"))
        assertEquals("true", answer.getString("isSuccessfull"))
        // The request's callbackId comes back unchanged in the answer.
        assertEquals("c1", answer.getString("callbackId"))
        // The note holds a newline, a backslash and non-ASCII text, so this shows that a key the
        // bridge does not know is echoed back intact through escaping and unescaping.
        val note = "1권\n2권 C:\\책"
        assertEquals(note, post(JSONObject().put("targetFunc", "getVersion").put("note", note).toString())!!.getString("note"))
    }

    @Test
    fun getDeviceNetworkNamesTheActiveTransport() {
        // Wi-Fi and cellular have names of their own; any other transport, such as ethernet here,
        // is reported as unknown.
        val cases = listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "unknown",
        )
        for ((transport, name) in cases) {
            TestDevice.network(transport)
            assertEquals(name, post("""{"targetFunc":"getDeviceNetwork"}""")!!.getJSONObject("args").getString("value"))
        }
        // With no transports there is no active network, which the bridge reports as none. The
        // extra n key is echoed back, so this answer's text differs from the previous one.
        TestDevice.network()
        assertEquals("none", post("""{"targetFunc":"getDeviceNetwork","n":2}""")!!.getJSONObject("args").getString("value"))
    }

    @Test
    fun checkPmsCameraIsTrueWhenCameraPhotoAndNotificationsAreGranted() {
        // All three permissions are granted, so the answer is true and the bridge asks for
        // nothing; no permission request is recorded.
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS)
        val answer = post("""{"targetFunc":"checkPmsCamera"}""")!!
        assertTrue(answer.getJSONObject("args").getBoolean("value"))
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun checkPmsCameraWithoutPermissionAnswersFalseAndAsksForThem() {
        // Only the camera is granted, so the photo and notification permissions are missing. The
        // bridge answers false and also starts a permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answer = post("""{"targetFunc":"checkPmsCamera"}""")!!
        assertFalse(answer.getJSONObject("args").getBoolean("value"))
        val request = shadowOf(activity).lastRequestedPermission
        // Pins the request code used for this request and checks that the camera permission is
        // among those asked for.
        assertEquals(10002, request.requestCode)
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
    }

    @Test
    fun checkPmsPushAnswersWhetherNotificationsAreEnabled() {
        // Before anything changes the answer is true. Once notifications are turned off on the
        // shadow manager, the same request answers false.
        assertEquals("true", post("""{"targetFunc":"checkPmsPush"}""")!!.getJSONObject("args").getString("value"))
        shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals("false", post("""{"targetFunc":"checkPmsPush","n":2}""")!!.getJSONObject("args").getString("value"))
    }

    @Test
    fun reqPmsPhotoRequestsThePhotoPermission() {
        // Posted directly rather than through post, since only the recorded permission request is
        // checked and it is recorded without idling the looper.
        bridge.postMessage("""{"targetFunc":"reqPmsPhoto"}""")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(10003, request.requestCode)
        // Exactly one permission is asked for.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
    }

    @Test
    fun getPushTokenSendsTheLoginAndTokenWithAStableDeviceId() {
        // Login cookies are set on the host the app loads, and a token marked as changed is stored
        // before the request.
        val cookies = CookieManager.getInstance()
        for (cookie in listOf("LoginID=reader1", "LoginEmail=reader@mobile.example", "LoginType=N", "LoginGradeType=S")) {
            cookies.setCookie("https://mobile.example", cookie)
        }
        FcmTokenStorage.saveToken(activity, "token-1")
        FcmTokenStorage.saveFbOrigin(activity, true)

        val args = post("""{"targetFunc":"getPushToken"}""")!!.getJSONObject("args")
        // The device id is 32 lowercase hex characters. It comes back unchanged on the next
        // request, so it is kept rather than made anew each time.
        assertTrue(args.getString("mUUID").matches(Regex("[0-9a-f]{32}")))
        assertEquals("reader1", args.getString("mLoginID"))
        assertEquals("reader@mobile.example", args.getString("mLoginEmail"))
        // mIsFcmKeyChange reflects the flag saved with saveFbOrigin.
        assertEquals("true", args.getString("mIsFcmKeyChange"))
        assertEquals("token-1", args.getString("mFcmTokenKey"))
        assertEquals("true", args.getString("mLoginDone"))
        assertEquals("AOS", args.getString("mPType"))
        val again = post("""{"targetFunc":"getPushToken","n":2}""")!!.getJSONObject("args")
        assertEquals(args.getString("mUUID"), again.getString("mUUID"))
    }

    @Test
    fun getPushTokenWithoutALoginCookieAnswersNothing() {
        // With every cookie removed there is no LoginID, and the bridge posts no answer at all
        // rather than an answer with empty fields.
        CookieManager.getInstance().removeAllCookies(null)
        assertNull(post("""{"targetFunc":"getPushToken"}"""))
    }

    @Test
    fun callLinkingOpenUrlViewsTheTrimmedAddressAndIgnoresAnEmptyOne() {
        // An empty value starts no activity. A value with surrounding spaces is trimmed before it
        // is viewed.
        bridge.postMessage("""{"targetFunc":"callLinkingOpenUrl","data":{"value":""}}""")
        assertNull(shadowOf(activity).nextStartedActivity)
        bridge.postMessage("""{"targetFunc":"callLinkingOpenUrl","data":{"value":"  https://shop.example/b?id=3 "}}""")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://shop.example/b?id=3", started.dataString)
    }

    @Test
    fun callAlertMsgShowsTheTitleAndMessage() {
        bridge.postMessage("""{"targetFunc":"callAlertMsg","data":{"title":"알림","value":"저장했습니다"}}""")
        TestDevice.idle()
        // The dialog is built on the main looper, so the looper is idled first. Its title and
        // message come from the request's title and value.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("알림", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("저장했습니다", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun deferredNamesAndMessagesWithoutTargetAnswerNothing() {
        // None of these target names produces an answer, and neither does a message with no
        // targetFunc key.
        for (name in listOf("setAppStorage", "reqPmsCamera", "checkPmsPhoto", "reqPmsGPS", "checkPmsGPS", "getPmsCamera")) {
            assertNull(post("""{"targetFunc":"$name"}"""))
        }
        assertNull(post("""{"data":{"value":"x"}}"""))
    }
}
