/*
 * Shares the main layout binding and an IntentSender result launcher with subclasses. The launcher
 * is registered as a field initializer, so it exists before onCreate, as the Activity Result API
 * requires.
 */
package com.prilevan.book.mobile

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import app.ui.BaseFrameActivity
import app.ui.ToastRunnable
import com.prilevan.book.mobile.databinding.ActivityMainBinding

/**
 * Holds the layout binding and the launcher for update prompts (IntentSender results).
 */
abstract class AppConstants : BaseFrameActivity() {
    /**
     * Set in the subclass's onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding

    // RESULT_OK shows the update-complete overlay; anything else toasts the cancel message.
    val intentSenderLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        ToastRunnable(this, if (result.resultCode == Activity.RESULT_OK) 0 else 1).run()
    }
}
