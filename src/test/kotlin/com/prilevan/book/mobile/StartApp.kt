/*
 * Launches the activity once and prints the loaded address, user agent, registered bridge class
 * and started service instead of asserting, so a run shows what start-up produced.
 */
package com.prilevan.book.mobile

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a phone on Wi-Fi would, and prints what a person would see.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestDevice.setUp()
        val activity = TestDevice.launch()
        val webView = activity.binding.webView
        // Each printed value is read null-safely, so a missing interface or service prints null
        // instead of failing the run.
        val service = shadowOf(activity).nextStartedService
        println("Loaded address:       " + shadowOf(webView).lastLoadedUrl)
        println("User agent:           " + webView.settings.userAgentString)
        println("JavaScript interface: " + MainActivity.JS_INTERFACE_NAME + " -> " +
            shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME)?.javaClass?.name)
        println("Service started:      " + service?.component?.className + " (ID " + service?.getIntExtra("ID", 0) + ")")
    }
}
