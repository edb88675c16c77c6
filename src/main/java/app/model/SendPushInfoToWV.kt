/*
 * Gson model of device, login and push-token fields in which each JSON key equals its property
 * name, and every parameter has a default.
 */
package app.model

import com.google.gson.annotations.SerializedName as b

data class SendPushInfoToWV(
    @b("mUUID") val mUUID: String? = "",
    @b("mLoginID") val mLoginID: String = "",
    @b("mLoginEmail") val mLoginEmail: String = "",
    @b("mIsFcmKeyChange") val mIsFcmKeyChange: String? = "",
    @b("mFcmTokenKey") val mFcmTokenKey: String? = "",
    @b("mLoginDone") val mLoginDone: String? = "",
    @b("mPType") val mPType: String? = ""
)
