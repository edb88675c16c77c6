/*
 * Launches the activity once and checks its starting state: the home page is loaded, JavaScript is
 * on, a JsBridge is registered under JS_INTERFACE_NAME, and the cleanup service has started.
 */
package com.prilevan.book.mobile

import app.actions.JsBridge
import com.prilevan.book.mobile.services.BackTaskService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startLoadsHomePageWithBridgeAndStartsCleanup() {
        TestDevice.setUp()
        val activity = TestDevice.launch()
        val webView = activity.binding.webView

        assertEquals("https://mobile.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) is JsBridge)
        // The service read here is the first one the launch started. Its ID extra must be 1, while
        // 0 would mean the extra was missing.
        val service = shadowOf(activity).nextStartedService
        assertEquals(BackTaskService::class.java.name, service.component!!.className)
        assertEquals(1, service.getIntExtra("ID", 0))
    }
}
