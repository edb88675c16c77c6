/*
 * Drives MainActivity through the shadows of its WebView clients and its result registry. The
 * tests then check what the page receives and what the overlay, toasts, snackbar and dialogs show.
 * Every test launches a fresh activity, and each action is followed by TestDevice.idle before its
 * effects are asserted.
 */
package com.prilevan.book.mobile

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import app.ui.MainActivityCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * The activity's own jobs: file upload, page dialogs, error overlay, update prompt, back and
 * the no-network dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        TestDevice.setUp()
        activity = TestDevice.launch()
    }

    private val webView get() = activity.binding.webView
    private val overlay get() = activity.binding.overlayLayout

    /**
     * Only createIntent matters here: the activity launches exactly the intent it returns.
     */
    private class Chooser : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    /** Opens the page's file chooser and answers it with resultCode; returns what the page got. */
    private fun choose(resultCode: Int, data: Intent?): MutableList<Array<Uri>?> {
        val answers = mutableListOf<Array<Uri>?>()
        // The page's request reaches the activity's onFileChooser, which stores the callback and
        // launches the picker.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { answers.add(it) }, Chooser())
        val launched = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, launched.intent.action)
        shadowOf(activity).receiveResult(launched.intent, resultCode, data)
        // Both outcomes must leave no pending callback once the page is answered.
        assertNull(activity.filePathCallback)
        return answers
    }

    @Test
    fun fileUploadHandsThePickedFileToThePage() {
        val uri = Uri.parse("content://media/external/images/1")
        val answers = choose(Activity.RESULT_OK, Intent().setData(uri))
        // single() also proves that the page was answered exactly once.
        assertEquals(listOf(uri), answers.single()!!.toList())
    }

    @Test
    fun canceledFileUploadHandsThePageNull() {
        // A cancel must still answer the page, with exactly one null.
        assertEquals(listOf<Array<Uri>?>(null), choose(Activity.RESULT_CANCELED, null))
    }

    /** A page's JsResult that records a confirm; Robolectric's shadow records a cancel. */
    private class PageResult {
        var confirmed = false
        /**
         * The receiver runs when the page's result completes; it.result is true only after a
         * confirm.
         */
        val result = JsResult { confirmed = it.result }
        val cancelled get() = shadowOf(result).wasCancelled()
    }

    @Test
    fun pageAlertAndConfirmDialogsAnswerThePage() {
        val alert = PageResult()
        // Returning true means the app shows its own dialog. That dialog is titled with the app
        // name and is not cancelable, so the alert ends only through its button.
        assertTrue(shadowOf(webView).webChromeClient.onJsAlert(webView, HOME, "저장되었습니다", alert.result))
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).title.toString())
        assertEquals("저장되었습니다", shadowOf(dialog).message.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestDevice.idle()
        assertTrue(alert.confirmed)

        // null stands for back or a tap outside the dialog
        for (button in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, null)) {
            val confirm = PageResult()
            assertTrue(shadowOf(webView).webChromeClient.onJsConfirm(webView, HOME, "삭제할까요?", confirm.result))
            dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("삭제할까요?", shadowOf(dialog).message.toString())
            // cancel() closes the dialog regardless of its cancelable flag.
            if (button == null) dialog.cancel() else dialog.getButton(button).performClick()
            TestDevice.idle()
            // Only positive confirms; negative and cancel both cancel, so the two flags are always
            // opposite.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, confirm.confirmed)
            assertEquals(button != AlertDialog.BUTTON_POSITIVE, confirm.cancelled)
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun pageErrorShowsTheOverlayWhoseButtonReloadsHome() {
        // A deeper page is loaded first, so the reload can be told apart from the failed url.
        webView.loadUrl("$HOME/books/3")
        // A stale message shows that raising the overlay clears its text.
        overlay.messageText.text = "이전 메시지"
        // This is the deprecated four-argument callback, hence the suppression; the failing url
        // matches the loaded one.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR", "$HOME/books/3")
        TestDevice.idle()
        assertEquals(View.VISIBLE, overlay.container.visibility)
        assertEquals("", overlay.messageText.text.toString())

        overlay.actionButton.performClick()
        TestDevice.idle()
        assertEquals(View.GONE, overlay.container.visibility)
        assertEquals(activity.getString(R.string.str_toast_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
    }

    private fun promptUpdate(resultCode: Int) {
        // FLAG_IMMUTABLE is set because newer platform levels reject a PendingIntent with no
        // mutability flag; the sender only has to round-trip.
        val sender = PendingIntent.getActivity(activity, 0, Intent("update"), PendingIntent.FLAG_IMMUTABLE).intentSender
        MainActivityCallback(activity).startIntentSenderForResult(sender, 1, null, 0, 0, 0, null)
        val request = shadowOf(activity).lastIntentSenderRequest
        assertEquals(sender, request.intentSender)
        // Dispatched under the code the shadow recorded, which reaches the registered launcher
        // rather than the literal 1.
        activity.activityResultRegistry.dispatchResult(request.requestCode, resultCode, null)
        TestDevice.idle()
    }

    @Test
    fun acceptedUpdateShowsTheCompleteMessage() {
        // Starts visible, so hiding it is part of what an accepted update does.
        overlay.container.visibility = View.VISIBLE
        promptUpdate(Activity.RESULT_OK)
        assertEquals(View.GONE, overlay.actionButton.visibility)
        assertEquals(View.GONE, overlay.container.visibility)
        assertEquals(activity.getString(R.string.str_update_ok), overlay.messageText.text.toString())
    }

    @Test
    fun canceledUpdateToastsTheCancelMessage() {
        promptUpdate(Activity.RESULT_CANCELED)
        assertEquals(activity.getString(R.string.str_update_cancel), ShadowToast.getTextOfLatestToast())
        // A cancel leaves the overlay button visible; only a toast changes.
        assertEquals(View.VISIBLE, overlay.actionButton.visibility)
    }

    @Test
    fun updateSnackbarRestartCallsBack() {
        var restarted = false
        // This is runnables.ActionRunnable, not the app.ui one; the callback must be what the
        // snackbar's restart action runs.
        runnables.ActionRunnable(1, activity, { restarted = true }).run()
        TestDevice.idle()
        // Material's own ids locate the snackbar's text and action views inside the activity.
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.str_update_ok), text.text.toString())
        val action = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals(activity.getString(R.string.str_restart), action.text.toString())
        action.performClick()
        assertTrue(restarted)
    }

    @Test
    @Suppress("DEPRECATION")
    fun backGoesBackInThePageThenLeaves() {
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // Without history, goBack is not called again and the activity finishes.
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noNetworkAtStartShowsTheDialogAndLoadsNothing() {
        // Set before the second launch, which this test expects to start offline.
        TestDevice.network()
        // Clears the first launch's dialogs, so getLatestAlertDialog returns only this launch's.
        ShadowAlertDialog.reset()
        val offline = TestDevice.launch()
        assertNull(shadowOf(offline.binding.webView).lastLoadedUrl)
        // The first pass checks the dialog that onCreate showed. The second pass raises it again
        // through app.ui.ActionRunnable mode 1 and checks the same text and button.
        for (shown in listOf(ShadowAlertDialog.getLatestAlertDialog(), null)) {
            val dialog = shown ?: run {
                app.ui.ActionRunnable(offline, 1).run()
                ShadowAlertDialog.getLatestAlertDialog()
            }
            assertTrue(dialog.isShowing)
            assertEquals(offline.getString(R.string.app_name), shadowOf(dialog).title.toString())
            assertEquals(offline.getString(R.string.str_network), shadowOf(dialog).message.toString())
            assertEquals(offline.getString(R.string.str_confirm), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
            // The negative button, labelled with the confirm text, dismisses it.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            TestDevice.idle()
            assertFalse(dialog.isShowing)
        }
    }

    private companion object {
        /**
         * Same value as MainActivity.HOME_URL, which loaded urls are compared against.
         */
        const val HOME = "https://mobile.example"
    }
}
