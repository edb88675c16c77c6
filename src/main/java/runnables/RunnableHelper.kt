/*
 * Builds a reply to one page bridge request and sends it back through the bridge's WebView.
 */
package runnables

import androidx.core.app.NotificationManagerCompat
import app.actions.JsBridge
import app.actions.JsonResponses
import app.fcm.FcmTokenStorage
import app.integrity.NaverLoginUtil

/**
 * mode 1 (getPushToken) sends the app's push info to the page; any other mode (checkPmsPush)
 * answers whether notifications are enabled.
 */
class RunnableHelper(private val mode: Int, private val js: JsBridge, private val json: String) : Runnable {

    /**
     * Reads js.webView, so it must run on the WebView's UI thread.
     */
    override fun run() {
        val ctx = js.context
        when (mode) {
            // Combines the login cookies of the page now shown with FcmTokenStorage's origin and
            // token.
            1 -> js.sendAppInfo(
                json,
                NaverLoginUtil.parseLoginCookies(js.webView.url),
                FcmTokenStorage.getFbOrigin(ctx),
                FcmTokenStorage.getToken(ctx)
            )
            else -> {
                val enabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
                // The reply carries the flag as "true" or "false".
                JsonResponses.runScriptOnWebView(js.webView, JsonResponses.buildSuccessResponse(json, enabled.toString()))
            }
        }
    }
}
