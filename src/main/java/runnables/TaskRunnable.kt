/*
 * Runs one of three actions chosen by code. Each action casts two untyped targets to the types it
 * needs: 0 adds to a SetHolder, 1 shows a short Toast, and any other code sends a message event
 * into a WebView. Instances are posted to a thread, for example through webView.post.
 */
package runnables

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import providers.ValueProvider

/**
 * The targets must match the types their code expects, or run throws ClassCastException.
 */
class TaskRunnable(private val code: Int, private val target1: Any, private val target2: Any) : Runnable {

    override fun run() {
        when (code) {
            0 -> {
                val holder = target1 as SetHolder
                val provider = target2 as ValueProvider
                // Before the set is resolved the provider itself is queued; afterwards its value is added
                synchronized(holder) {
                    val dataSet = (holder.resolved ?: holder.pending)
                    val entry = if (holder.resolved == null) provider else provider.get()
                    dataSet.add(entry)
                }
            }
            1 -> {
                val context = target1 as Context
                val msgText = target2 as String
                Toast.makeText(context, msgText, Toast.LENGTH_SHORT).show()
            }
            else -> {
                val webViewTarget = target1 as WebView
                val jsMessage = target2 as String

                // Escape backslashes, single quotes and line breaks so the message stays one JS string literal
                val safeMessage = jsMessage.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                // For example, the text it's becomes it\'s inside detail. The page receives it
                // through a 'message' listener on document.
                val jsCommand = "window.document.dispatchEvent(new CustomEvent('message', {detail : '$safeMessage'}));"
                webViewTarget.evaluateJavascript(jsCommand, null)
            }
        }
    }
}
