/*
 * Receives push messages and token changes. Each data message becomes an FcmPackingData that
 * NotificationHelper shows, and each new token goes to FcmTokenStorage along with a true FBOrigin
 * flag.
 */
package app.fcm

import app.fcm.model.FcmPackingData
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService

class PushMessagingService : FirebaseMessagingService() {

    /**
     * Each new service instance asks for the current token; the callbacks have empty bodies, and
     * any exception here is swallowed.
     */
    init {

        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenCompleteListener(TokenYesCallback))
            FirebaseMessaging.getInstance().token.addOnFailureListener(TokenCallbackListener(TokenNoCallback))
        } catch (e: Exception) {
        }
    }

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

    override fun onDeletedMessages() {
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The data map's keys are FcmPackingData's serialized names; a missing one stays "".
        val gson = Gson()
        // A JSON round trip turns the String map into an object, and Gson ignores keys with no
        // matching field.
        val fcmDatas = gson.fromJson(gson.toJson(message.data), FcmPackingData::class.java)
        NotificationHelper.showNotification(application, fcmDatas.title, fcmDatas.message, fcmDatas)
    }

    override fun onMessageSent(messageId: String) {
    }

    override fun onNewToken(token: String) {
        // saveToken swallows its own errors, so the flag is written even when the token write
        // fails.
        FcmTokenStorage.saveToken(this, token)
        FcmTokenStorage.saveFbOrigin(this, true)
    }

}
