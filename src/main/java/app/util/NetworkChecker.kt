/*
 * Reports whether the active network uses a Wi-Fi or cellular transport, and returns false when
 * there is no active network or its capabilities are unavailable.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal object NetworkChecker {
    /**
     * 네트워크 연결이 가능한지 여부를 반환하는 함수.
     * @param mCtx 애플리케이션 컨텍스트
     * @return 네트워크 연결 가능 여부
     */
    fun isConnected(mCtx: Context): Boolean {
        var netType = "none"
        val cm = mCtx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = cm.activeNetwork
        if(activeNetwork != null) {
            val nc:NetworkCapabilities? = cm.getNetworkCapabilities(activeNetwork)
            if(nc != null) {
                // Wi-Fi is tested first, so a network with both Wi-Fi and cellular counts as wifi.
                // Ethernet is labelled unknown and, like none, yields false.
                netType = if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    "wifi"
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    "cellular"
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    "unknown"
                } else{
                    "none"
                }
            }
        }

        return netType != "none" && netType != "unknown"
    }
}
