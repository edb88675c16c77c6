/*
 * Pulls focus onto a touched view before its normal touch handling runs.
 */
package app.actions

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Gives the touched view focus, so the soft keyboard can attach, and lets the touch go on.
 */
class TouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!view.hasFocus()) {
            view.requestFocus()
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false
    }
}
