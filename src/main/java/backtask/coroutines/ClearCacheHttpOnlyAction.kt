/*
 * Passes the service's application context and a null second argument to
 * NaverLoginUtil.clearHttpCache, and does nothing else.
 */
package backtask.coroutines

import app.integrity.NaverLoginUtil

import com.prilevan.book.mobile.services.BackTaskService

class ClearCacheHttpOnlyAction(private val service: BackTaskService) {

    suspend fun run() {
        NaverLoginUtil.clearHttpCache(
            service.applicationContext,
            null
        )
    }
}
