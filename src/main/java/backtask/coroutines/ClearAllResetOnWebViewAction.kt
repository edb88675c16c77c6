/*
 * Passes the service's application context and a null second argument to
 * NaverLoginUtil.clearWebViewData, and does nothing else.
 */
package backtask.coroutines

import app.integrity.NaverLoginUtil

import com.prilevan.book.mobile.services.BackTaskService

class ClearAllResetOnWebViewAction(private val service: BackTaskService) {

    suspend fun run() {
        NaverLoginUtil.clearWebViewData(
            service.applicationContext,
            null
        )
    }
}
