/*
 * Finds the WebView and overlay views of activity_main once, so callers reach them through fields
 * instead of repeated lookups.
 */
package com.prilevan.book.mobile.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.prilevan.book.mobile.R
import com.prilevan.book.mobile.wv.CommonWebView

/**
 * View binding for layout/activity_main, with the views the app uses.
 */
class ActivityMainBinding(
    val root: View,
    val webView: CommonWebView,
    val overlayLayout: LayoutOverlayBinding,
) {
    /**
     * Groups the overlay's container, message and button, which the visibility and text runnables
     * change.
     */
    class LayoutOverlayBinding(
        val container: LinearLayout,
        val messageText: TextView,
        val actionButton: Button,
    )

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflated without a parent. A missing id makes findViewById return null, which the
            // non-null parameters reject.
            val root = inflater.inflate(R.layout.activity_main, null, false)
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.webView),
                LayoutOverlayBinding(
                    root.findViewById(R.id.container),
                    root.findViewById(R.id.messageText),
                    root.findViewById(R.id.actionButton),
                ),
            )
        }
    }
}
