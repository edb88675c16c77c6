/*
 * Runs the app's single WebView screen. onCreate wires a page listener and the JavaScript bridge,
 * then loads a notification's page or home, or posts the offline notice. PageListener routes links
 * through LinkRules and shows the overlay on errors. It also parks the page's file chooser
 * callback in filePathCallback until a chooser result clears it.
 */
package com.prilevan.book.mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.actions.JsBridge
import app.actions.LinkRules
import app.fcm.TokenCompleteListener
import app.fcm.model.FcmSerialData
import app.ui.ActionRunnable
import app.ui.DoTaskAtFirstCoroutine
import app.ui.EncryptedPrefsInitializer
import app.ui.FinishTaskFunction
import app.ui.LayoutVisibilityRunnable
import app.ui.MainActivityCallback
import app.ui.SetupBindingRunnable
import app.ui.ShowToastAndLoadFunction
import app.util.NetworkChecker
import com.google.firebase.messaging.FirebaseMessaging
import com.prilevan.book.mobile.databinding.ActivityMainBinding
import com.prilevan.book.mobile.wv.CommonWebView
import kotlinx.coroutines.launch

class MainActivity : AppConstants() {
    companion object {
        const val HOME_URL = "https://mobile.example"
        // The name pages call the bridge by: window.AppBridge.postMessage(json)
        const val JS_INTERFACE_NAME = "AppBridge"
    }

    // Every outside launch (links, the file chooser) goes through this launcher.
    val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this))

    /**
     * The same instance, typed as MainActivity.
     */
    val activityContext: MainActivity
        get() = this

    // The page's pending file chooser; it must get an answer, null when cancelled.
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * A do-nothing callback for the URL router's last argument.
     */
    class NoOpAction : () -> Unit {
        override fun invoke() {
        }

        companion object {
            val instance = NoOpAction()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView and before any read of the lateinit binding.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val webView = binding.webView
        // Added before the first load, since a JavaScript interface only reaches pages loaded
        // after it is added.
        webView.setWebViewListener(PageListener(webView))
        webView.addJavascriptInterface(JsBridge(this, webView), JS_INTERFACE_NAME)

        // Offline, nothing is loaded; the tests expect ActionRunnable mode 0 to show the
        // no-network dialog.
        if (!NetworkChecker.isConnected(this)) {
            runOnUiThread(ActionRunnable(this, 0))
        } else {
            // An absent, mistyped or empty notification page falls back to home.
            webView.loadUrl(notificationUrl(intent) ?: HOME_URL)
        }

        // lifecycleScope cancels this work when the activity is destroyed.
        lifecycleScope.launch {
            DoTaskAtFirstCoroutine(this@MainActivity, this@MainActivity).invokeSuspend()
        }

        // A failure to start the token request is dropped, so it cannot abort onCreate.
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(TokenCompleteListener(EncryptedPrefsInitializer(this)))
        } catch (e: Exception) {
        }
    }

    /**
     * Intents without a usable page leave the current page untouched.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        notificationUrl(intent)?.let { binding.webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            FinishTaskFunction(this)()
        }
    }

    /**
     * Null tells the WebView that the pick was cancelled; a repeat call does nothing.
     */
    fun onChooserCanceled() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    /**
     * Only drops the pending callback; it does not answer the page.
     */
    fun afterChooserResult(ctx: AppCompatActivity) {
        filePathCallback = null
    }

    // The loadUrl of a tapped notification's "NOTI" extra, when it has one.
    private fun notificationUrl(intent: Intent?): String? =
        (intent?.getSerializableExtra("NOTI") as? FcmSerialData)?.loadUrl?.takeIf { it.isNotEmpty() }

    private inner class PageListener(private val webView: CommonWebView) : CommonWebView.WebViewListener {
        /**
         * A null view or url throws through !!; LinkRules decides the answer.
         */
        override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean =
            LinkRules.UrlRouter.shouldOverrideUrl(view!!, url!!, this@MainActivity, this@MainActivity, NoOpAction.instance)

        /**
         * Requests reduce to their url, so both paths obey the same rules.
         */
        override fun shouldOverrideRequest(view: WebView?, request: WebResourceRequest?): Boolean =
            shouldOverrideUrl(view, request!!.url.toString())

        override fun onFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
            this@MainActivity.filePathCallback = filePathCallback
            // A null fileChooserParams throws; createIntent builds the picker intent that the
            // launcher starts.
            settingsLauncher.launch(fileChooserParams!!.createIntent())
        }

        // The overlay's button hides it and reloads the home page.
        override fun onReceivedError() {
            // Hides the overlay, then ShowToastAndLoadFunction toasts and reloads home, as the
            // error test checks.
            val reload: (AppCompatActivity) -> Unit = {
                LayoutVisibilityRunnable(this@MainActivity, View.GONE).run()
                ShowToastAndLoadFunction(this@MainActivity, webView)(webView)
            }
            runOnUiThread(SetupBindingRunnable(this@MainActivity, View.VISIBLE, true, reload, this@MainActivity))
        }

        /**
         * The remaining events need nothing from this screen.
         */
        override fun onProgressComplete() {}
        override fun onPageFinished(url: String?) {}
        override fun onPageStarted() {}
        override fun onPageVisible() {}
        override fun onResourceLoaded() {}
        override fun onErrorDetail(error: WebResourceError?) {}
    }
}
