/*
 * Shared set-up for the Robolectric tests. setUp runs before launch: it installs the key store
 * stub, drops the objects SecurePrefs caches so each test reads storage afresh, and gives the
 * device a network. launch then builds MainActivity and idles the main looper, so work posted
 * during start is finished before the test reads anything.
 */
package com.prilevan.book.mobile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import keystore.AndroidKeyStoreStub
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import secureprefs.SecurePrefs

/**
 * What a phone has and Robolectric lacks: a key store, a network, fresh preferences.
 */
object TestDevice {
    fun setUp(vararg transports: Int = intArrayOf(NetworkCapabilities.TRANSPORT_WIFI)) {
        AndroidKeyStoreStub.install()
        // All three cached objects are cleared so the next getInstance builds them anew.
        SecurePrefs.prefs = null
        SecurePrefs.editor = null
        SecurePrefs.instance = null
        network(*transports)
    }

    /** Gives the active network these transports; none at all means no active network. */
    fun network(vararg transports: Int) {
        val cm = context().getSystemService(ConnectivityManager::class.java)
        // An empty list turns off the default network and clears its info, so code asking for the
        // active network finds none.
        if (transports.isEmpty()) {
            shadowOf(cm).setDefaultNetworkActive(false)
            shadowOf(cm).setActiveNetworkInfo(null)
            return
        }
        val caps = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(caps).addTransportType(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun context(): Context = RuntimeEnvironment.getApplication()

    fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
