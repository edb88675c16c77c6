/*
 * Each start launches its own IO coroutine, which runs one job, swallows its exceptions and then
 * stops the service for that start from the main thread.
 */
package com.prilevan.book.mobile.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import backtask.coroutines.ClearAllResetOnWebViewAction
import backtask.coroutines.ClearCacheHttpOnlyAction
import backtask.coroutines.ClearCacheOnWebViewAction
import backtask.coroutines.RootingCheckCompleteAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs one clean-up job off the main thread, chosen by the "ID" extra, then stops itself:
 * 1 caches, files and WebView databases, 2 WebView data, 3 the HTTP cache, 4 the root check.
 */
class BackTaskService : Service() {

    /**
     * Binding is refused by returning null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra gives 0, which matches no job and just stops.
        val id = intent?.getIntExtra("ID", 0) ?: 0
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (id) {
                    1 -> ClearCacheOnWebViewAction(this@BackTaskService).run()
                    2 -> ClearAllResetOnWebViewAction(this@BackTaskService).run()
                    3 -> ClearCacheHttpOnlyAction(this@BackTaskService).run()
                    4 -> RootingCheckCompleteAction(this@BackTaskService).run()
                }
            } catch (e: Exception) {
            }
            // stopSelf(startId) stops only if no newer start has arrived, so overlapping starts
            // keep the service alive until the latest job ends.
            withContext(Dispatchers.Main) { stopSelf(startId) }
        }
        // If the process dies, the system does not restart the service to redo the job.
        return START_NOT_STICKY
    }
}
