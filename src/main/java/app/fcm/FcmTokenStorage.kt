/*
 * Stores the push token and a boolean flag in an encrypted preferences file whose handles live in
 * static fields on SecurePrefs. Every method builds an AES-256-GCM master key and, while
 * SecurePrefs.prefs is still null, creates the encrypted preferences, a SecurePrefs instance and a
 * shared editor; later calls in the process reuse them. The token sits under "FCM" and the flag
 * under "FBOrigin". Every method but getFbOrigin swallows setup and storage errors, so its callers
 * never see them.
 */
package app.fcm

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import secureprefs.SecurePrefs

object FcmTokenStorage {
    /**
     * Runs two separate try blocks. The first clears the old "FCM" entry and returns early if key
     * or preferences setup throws, so nothing is written. The second repeats setup, which does
     * nothing once prefs exists, and stores the new value. An error there is swallowed and leaves
     * no token, after which getToken returns "".
     */
    fun saveToken(ctx: Context, fcmNewTokenKey: String) {


        try {
            val KEY_ALIAS = "_androidx_security_master_key_"
            // This alias is the library's default master key alias, and every method uses the same
            // alias and scheme, because the stored keysets are wrapped by this key.
            val masterKey: MasterKey = MasterKey.Builder(ctx, KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            // Only the first call in the process builds the preferences; later calls skip this
            // block, though the master key above is still built each time.
            if (SecurePrefs.prefs == null) {
                SecurePrefs.instance = SecurePrefs()
                SecurePrefs.prefs =
                    EncryptedSharedPreferences.create(
                        ctx,
                        "com.prilevan.book.mobile.pref",
                        masterKey, // masterKey created above
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                SecurePrefs.editor = SecurePrefs.prefs?.edit()
            }
            if (SecurePrefs.instance != null) {
                // Drop the previously stored token first
                try {
                    // A fresh editor with apply() changes the in-memory values at once and writes
                    // to disk in the background.
                    SecurePrefs.prefs!!.edit().remove("FCM").apply()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            return
        }


        try {
            val KEY_ALIAS = "_androidx_security_master_key_"
            val masterKey: MasterKey = MasterKey.Builder(ctx, KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            if (SecurePrefs.prefs == null) {
                SecurePrefs.instance = SecurePrefs()
                SecurePrefs.prefs =
                    EncryptedSharedPreferences.create(
                        ctx,
                        "com.prilevan.book.mobile.pref",
                        masterKey, // masterKey created above
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                SecurePrefs.editor = SecurePrefs.prefs?.edit()
            }
            if (SecurePrefs.instance != null) {
                SecurePrefs.putString("FCM", fcmNewTokenKey)
            }

        } catch (e: Exception) {
        }


    }



    fun saveFbOrigin(ctx: Context,isFBChangeState:Boolean) {


        try {
            val KEY_ALIAS = "_androidx_security_master_key_"
            val masterKey: MasterKey = MasterKey.Builder(ctx, KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            if (SecurePrefs.prefs == null) {
                SecurePrefs.instance = SecurePrefs()
                SecurePrefs.prefs =
                    EncryptedSharedPreferences.create(
                        ctx,
                        "com.prilevan.book.mobile.pref",
                        masterKey, // masterKey created above
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                SecurePrefs.editor = SecurePrefs.prefs?.edit()
            }
            if (SecurePrefs.instance != null) {
                try {
                    // Writes through the shared editor made by whichever method first created the
                    // preferences; commit below still runs if this throws, and its result is
                    // ignored.
                    SecurePrefs.editor!!.putBoolean("FBOrigin", isFBChangeState)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                SecurePrefs.editor!!.commit()
            }

        } catch (e: Exception) {
        }


    }



    /**
     * Returns the value from SecurePrefs.getString, or "" when that is null or when setup or
     * reading throws, so callers cannot tell a missing token from a failure.
     */
    fun getToken(ctx: Context): String {
        try {
            val KEY_ALIAS = "_androidx_security_master_key_"
            val masterKey: MasterKey = MasterKey.Builder(ctx, KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            if (SecurePrefs.prefs == null) {
                SecurePrefs.instance = SecurePrefs()
                SecurePrefs.prefs =
                    EncryptedSharedPreferences.create(
                        ctx,
                        "com.prilevan.book.mobile.pref",
                        masterKey, // masterKey created above
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                SecurePrefs.editor = SecurePrefs.prefs?.edit()
            }

            var token: String? = null
            if (SecurePrefs.instance != null) {
                token = SecurePrefs.getString("FCM")
            }

            if (token != null) {
                return token
            }

        } catch (e: Exception) {
        }


        return ""
    }

    @Throws(
        IOException::class,
        GeneralSecurityException::class
    )
    fun getFbOrigin(ctx: Context): Boolean? {
        val KEY_ALIAS = "_androidx_security_master_key_"
        val masterKey: MasterKey = MasterKey.Builder(ctx, KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        if (SecurePrefs.prefs == null) {
            SecurePrefs.instance = SecurePrefs()
            SecurePrefs.prefs =
                EncryptedSharedPreferences.create(
                    ctx,
                    "com.prilevan.book.mobile.pref",
                    masterKey, // masterKey created above
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            SecurePrefs.editor = SecurePrefs.prefs?.edit()
        }

        var fbOrigin: Boolean? = null
        if (SecurePrefs.instance != null) {
            fbOrigin = SecurePrefs.prefs!!.getBoolean("FBOrigin", false)
        }


        return fbOrigin
    }

}
