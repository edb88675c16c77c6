package runnables

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import providers.ValueProvider

class TaskRunnable(private val code: Int, private val target1: Any, private val target2: Any) : Runnable {

    override fun run() {
        when (code) {
            0 -> {
                val data1 = target1 as SetHolder
                val data2 = target2 as ValueProvider
                // Before the set is resolved the provider itself is queued; afterwards its value is added
                synchronized(data1) {
                    val dataSet = (data1.resolved ?: data1.pending)
                    val lazyStr = if (data1.resolved == null) data2 else data2.get()
                    dataSet.add(lazyStr)
                }
            }
            1 -> {
                val cont = target1 as Context
                val msgText = target2 as String
                Toast.makeText(cont, msgText, Toast.LENGTH_SHORT).show()
            }
            else -> {
                val webViewTarget = target1 as WebView
                val jsMessage = target2 as String

                // Escape backslashes, single quotes and line breaks so the message stays one JS string literal
                val safeMessage = jsMessage.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                val jsCommand = "window.document.dispatchEvent(new CustomEvent('message', {detail : '$safeMessage'}));"
                webViewTarget.evaluateJavascript(jsCommand, null)
            }
        }
    }
}
