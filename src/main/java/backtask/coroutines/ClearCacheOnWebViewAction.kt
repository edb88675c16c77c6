/*
 * Runs three NaverLoginUtil clearing calls in order, each with the application context and null,
 * then deletes two named private databases through that context.
 */
package backtask.coroutines

import app.integrity.NaverLoginUtil

import com.prilevan.book.mobile.services.BackTaskService

class ClearCacheOnWebViewAction(private val service: BackTaskService) {

    suspend fun run() {
        NaverLoginUtil.clearHttpCache(
            service.applicationContext,
            null
        )
        NaverLoginUtil.clearCacheDir(
            service.applicationContext,
            null
        )
        NaverLoginUtil.clearFilesDir(
            service.applicationContext,
            null
        )
        // Context.deleteDatabase returns false for a missing database, and that result is ignored.
        service.applicationContext.deleteDatabase("webview.db")
        service.applicationContext.deleteDatabase("webviewCache.db")
    }
}
