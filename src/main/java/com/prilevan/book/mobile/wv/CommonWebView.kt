/*
 * Wraps a platform WebView with fixed settings and passes page-load, error, progress and file
 * chooser events to one registered WebViewListener. JavaScript alert and confirm calls are
 * answered with native dialogs. The init block sets the settings first and then installs
 * PageClient and ChromeClient. Both are inner classes that read the outer webViewListener field
 * each time a callback fires. The URL override and file chooser callbacks dereference the listener
 * without a null check, so setWebViewListener must be called before content loads.
 */
package com.prilevan.book.mobile.wv

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.prilevan.book.mobile.R

import app.actions.TouchListener
import app.dialog.CancelClickListener
import app.dialog.ConfirmClickListener
import app.dialog.JsResultConfirmListener

/**
 * The lint checks for old SDK versions, enabled JavaScript and a touch listener without
 * performClick are silenced for the whole class.
 */
@SuppressLint("ObsoleteSdkInt", "SetJavaScriptEnabled", "ClickableViewAccessibility")
class CommonWebView(context: Context, attrs: AttributeSet?) :
    WebView(context, attrs, 0) {

    // 웹뷰 이벤트를 외부로 전달하는 리스너
    interface WebViewListener {
        fun onProgressComplete()
        fun onPageFinished(url: String?)
        fun onPageStarted()
        fun onReceivedError()
        fun onPageVisible()
        fun onResourceLoaded()
        /**
         * Whatever the listener returns becomes the WebView's decision: true means the WebView
         * does not load that URL itself.
         */
        fun shouldOverrideRequest(view: WebView?, request: WebResourceRequest?): Boolean
        /**
         * ChromeClient returns true for file choosers, so the listener owns this callback and must
         * eventually invoke it with the chosen URIs or null.
         */
        fun onFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?)
        fun onErrorDetail(error: WebResourceError?)
        fun shouldOverrideUrl(view: WebView?, url: String?): Boolean
    }
    /**
     * Stays null until setWebViewListener runs; replacing it redirects every later event, because
     * the clients read it on each call.
     */
    private var webViewListener: WebViewListener? = null

    inner class PageClient : WebViewClient() {
        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)

            if(null != webViewListener) {
                webViewListener!!.onResourceLoaded()
            }
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            if(null != webViewListener) {
                webViewListener!!.onPageVisible()
            }
        }

        /**
         * Unlike the other page callbacks, the listener runs here before the base implementation.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            if(null != webViewListener) {
                webViewListener!!.onPageFinished(url)
            }
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if(null != webViewListener) {
                webViewListener!!.onPageStarted()
            }
        }

        /**
         * This is the older errorCode overload; the request-based overload below reaches it
         * through its super call.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if(null != webViewListener) {
                webViewListener!!.onReceivedError()
            }
        }


        /**
         * On newer platform versions the WebView calls this request-based overload, and older
         * versions call the url-based one below; both defer to the listener.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return webViewListener?.shouldOverrideRequest(view, request)!!
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return webViewListener?.shouldOverrideUrl(view, url)!!
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // For main-frame requests the base implementation forwards to the errorCode overload,
            // so those errors also trigger onReceivedError; subresource errors reach only
            // onErrorDetail.
            super.onReceivedError(view, request, error)
            webViewListener?.onErrorDetail(error)
        }
    }

    inner class ChromeClient : WebChromeClient() {
        //window.alert() 처리
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // Inside the inner class, context is the outer WebView's context.
            // The dialog cannot be cancelled, so the page's JavaScript stays paused until the
            // button resolves the JsResult.
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.str_confirm, JsResultConfirmListener(result))
                .setCancelable(false)
                .create()
            dialog.show()
            // True tells the WebView that the app shows its own dialog in place of the default
            // one.
            return true
        }

        //window.confirm() 처리
        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            val dialog = AlertDialog.Builder(context)
            dialog.setMessage(message)
            // Both button listeners get the JsResult that the page's script is waiting on.
            dialog.setPositiveButton(R.string.str_confirm, ConfirmClickListener(0, result))
            dialog.setNegativeButton(R.string.str_abort, CancelClickListener(0, result))
            // Back or a tap outside closes the dialog as a cancel, so the page's JavaScript goes on.
            dialog.setOnCancelListener { result?.cancel() }
            dialog.show()
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Intermediate values are dropped, so the listener hears only the value 100.
            if (newProgress == 100) {
                webViewListener?.onProgressComplete()
            }
        }

        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // The base implementation returns false, so no new window is created even though
            // scripts may open windows automatically.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            Log.d(
                "PRILEVAN_BOOK CR WV",
                "onShowFileChooser $filePathCallback $fileChooserParams"
            )
            webViewListener!!.onFileChooser(filePathCallback, fileChooserParams)
            // True claims the chooser; the WebView then waits for filePathCallback instead of
            // cancelling it.
            return true
        }

        override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.message()
            return super.onConsoleMessage(consoleMessage)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    init {
        val settings = getSettings()
        // A fixed suffix is appended to the platform's default user agent, so pages see the
        // standard string plus the app token.
        settings.userAgentString =
            WebSettings.getDefaultUserAgent(context) + " VISANGBOOK_android/1.1.1.8"
        settings.javaScriptEnabled = true

        settings.javaScriptCanOpenWindowsAutomatically = true
        // Wide viewport together with overview mode lays the page out at its meta viewport width
        // and then zooms it out to fit the screen.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = false
        // DOM storage makes localStorage and sessionStorage available to pages.
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.setAllowContentAccess(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Compatibility mode lets some insecure resources load inside HTTPS pages, the way a
        // browser would allow them.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        setLayerType(LAYER_TYPE_HARDWARE, null)

        // The clients are attached after the settings are in place, so the first load already
        // routes through them.
        this.webViewClient = PageClient()
        this.webChromeClient = ChromeClient()
        this.setOnTouchListener(TouchListener())
    }


    /**
     * Reporting true lets the input method framework treat this view as a text editor, so the soft
     * keyboard can attach to focused fields.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }


    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun setWebViewListener(webViewListener: WebViewListener) {
        this.webViewListener = webViewListener
    }
}
