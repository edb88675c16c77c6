/*
 * Saves a token string under the key "FCM" in an encrypted preferences store whose instance, prefs
 * and editor live in shared SecurePrefs fields. Each call builds an AES256-GCM master key, creates
 * the store on first use, then writes through SecurePrefs.putString.
 */
package app.ui

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.prilevan.book.mobile.MainActivity
import secureprefs.SecurePrefs

internal class EncryptedPrefsInitializer(
    private val activity: MainActivity,
) : (String) -> Unit {
    override fun invoke(token: String) {
        val context = activity.activityContext
        try {
            // Built on every call, even when the store already exists.
            val masterKey = MasterKey.Builder(context, "_androidx_security_master_key_")
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // Prefs, editor and instance are created once per process. Later calls only store the
            // token.
            if (SecurePrefs.prefs == null) {
                SecurePrefs.instance = SecurePrefs()
                // If create throws, prefs stays null, so the next call repeats this whole setup.
                SecurePrefs.prefs = EncryptedSharedPreferences.create(
                    context,
                    "com.prilevan.book.mobile.pref",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
                // The editor is taken from the newly created prefs, so it is assigned only here.
                SecurePrefs.editor = SecurePrefs.prefs?.edit()
            }
            if (SecurePrefs.instance != null) {
                // Any failure, including key or file creation, drops the token silently.
                SecurePrefs.putString("FCM", token)
            }
        } catch (e: Exception) {
        }
    }
}
