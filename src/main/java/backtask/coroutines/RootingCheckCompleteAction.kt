/*
 * Calls NaverLoginUtil.isDeviceRooted with the service's application context and returns Unit.
 */
package backtask.coroutines

import app.integrity.NaverLoginUtil

import com.prilevan.book.mobile.services.BackTaskService

class RootingCheckCompleteAction(private val service: BackTaskService) {

    suspend fun run() {
        NaverLoginUtil.isDeviceRooted(service.applicationContext)
    }
}
