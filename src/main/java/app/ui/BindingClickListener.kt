/*
 * Turns a view click into a callback that receives an activity instead of the view.
 */
package app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.prilevan.book.mobile.AppConstants

/**
 * Ignores the clicked view and hands the callback the given activity.
 */
class BindingClickListener(
    private val owner: AppConstants,
    private val callback: (AppCompatActivity) -> Unit,
    private val context: AppCompatActivity,
) : View.OnClickListener {
    /**
     * A null view is fine, since the callback never gets it.
     */
    override fun onClick(view: View?) {
        callback(context)
    }
}
