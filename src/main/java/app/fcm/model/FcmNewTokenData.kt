/*
 * Serializable holder of a token string and a boolean, read through getFbNewToken and
 * isFBChangeState.
 */
package app.fcm.model

import com.google.gson.annotations.SerializedName as b
import java.io.Serializable

data class FcmNewTokenData(
    @b("fbNewToken") private val fbNewToken: String = "",
    @b("isFBChangeState") val isFBChangeState: Boolean = false
) : Serializable {

    fun getFbNewToken() : String =  fbNewToken

}
