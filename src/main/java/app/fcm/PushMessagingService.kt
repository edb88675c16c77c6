package app.fcm

import c3.z_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import q0.TokenCallbackListener

abstract class PushMessagingService : FirebaseMessagingService() {

    init {

        try {
            // Any exception from these registrations is swallowed, so constructing the service
            // never fails because of them.
            FirebaseMessaging.c().d().b(TokenCompleteListener(TokenYesCallback))
            FirebaseMessaging.c().d().d(TokenCallbackListener(TokenNoCallback))
        } catch (e: Exception) {
        }
    }

    /**
     * Reached only through TokenCompleteListener, which never passes an empty string.
     */
    object TokenYesCallback : (String) -> Unit {
        override fun invoke(tokenValue: String) {
        }
    }

    object TokenNoCallback : (String) -> Unit {
        override fun invoke(errMsg: String) {
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun d() {
    }

    override fun e(message: z_2) {

    }

    override fun f(messageId: String) {
    }

    override fun g(token: String) {
    }

}
