/*
 * Runs the wrapped VoidCallback on each click and ignores the clicked view.
 */
package app.click

import android.view.View
import app.callback.VoidCallback

class CallbackClickListener(val callback: VoidCallback) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback.invoke()
    }
}
