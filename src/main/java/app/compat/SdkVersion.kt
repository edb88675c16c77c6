/*
 * Tells whether the device runs Android 13 (Tiramisu) or newer.
 */
package app.compat

import android.os.Build

object SdkVersion {
    fun isAtLeastTiramisu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
