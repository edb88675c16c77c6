/*
 * Serializable copy of FcmPackingData's five fields, sent as an Intent extra.
 */
package app.fcm.model

import java.io.Serializable

data class FcmSerialData(
     val loadUrl: String = "",
     val title: String = "",
     val message: String = "",
     val imageUrl: String = "",
     val icon: String = ""
) : Serializable
