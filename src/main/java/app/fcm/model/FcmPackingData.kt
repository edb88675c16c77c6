/*
 * Gson target for a push message's data map, with each field defaulting to "".
 */
package app.fcm.model

import com.google.gson.annotations.SerializedName as b

data class FcmPackingData(
    @b("loadUrl") val loadUrl: String = "",
    @b("title") val title: String = "",
    @b("message") val message: String = "",
    @b("imageUrl") val imageUrl: String = "",
    @b("icon") val icon: String = ""
)
