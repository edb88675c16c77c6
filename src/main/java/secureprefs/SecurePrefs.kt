/*
 * Keeps one process-wide EncryptedSharedPreferences file in static companion fields.
 * Factory.getInstance must run before getString or putString, because they dereference prefs and
 * editor. Only the first call opens the file and caches it along with one shared editor, and later
 * calls return that cached instance.
 */
package secureprefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.io.IOException
import java.security.GeneralSecurityException

class SecurePrefs {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: SecurePrefs? = null
        var prefs: SharedPreferences? = null
        var editor: SharedPreferences.Editor? = null

        fun getString(key : String?) : String? {
            // A missing key and a key stored as an empty string both return an empty string, never
            // null.
            return if(prefs!!.contains(key) && prefs!!.getString(key,"") != "") {
                prefs!!.getString(key, "")
            } else {
                ""
            }
        }

        fun putString(key : String?, value : String) {
            try {
                editor!!.putString(key,value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // commit writes synchronously on the calling thread, and it runs even when the put
            // above threw.
            editor!!.commit()
        }
    }

    class Factory {
        companion object {
            @Throws(IOException::class, GeneralSecurityException::class)
            fun getInstance(c: Context): SecurePrefs? {
                // The AES-256-GCM master key is built on every call, even when prefs is already
                // cached.
                val masterKey = MasterKey.Builder(c, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()

                // Creation is guarded only by this null check on prefs.
                if (prefs == null) {
                    instance = SecurePrefs()

                    prefs =
                        EncryptedSharedPreferences.create(
                            c,
                            "com.prilevan.book.mobile.pref",
                            masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        )

                    // One editor is shared by every putString call for the life of the process.
                    editor = prefs?.edit()
                }
                return instance
            }
        }
    }
}
