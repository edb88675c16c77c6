/*
 * Gson model of login cookie values in which each serialized name equals its property name, and
 * every parameter has a default.
 */
package app.model

import com.google.gson.annotations.SerializedName as b

data class CookieData(
    @b("JSESSIONID") val JSESSIONID: String? = "",
    @b("LoginID") val LoginID: String = "",
    @b("LoginEmail") val LoginEmail: String = "",
    @b("LoginPart") val LoginPart: String? = "",
    @b("LoginKey") val LoginKey: String? = "",
    @b("LoginType") val LoginType: String? = "",
    @b("LoginGradeType") val LoginGradeType: String? = ""
)
