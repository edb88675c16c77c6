/*
 * Looks up this app's PackageInfo and substitutes a fixed package name when the context reports an
 * empty one, while any lookup error returns null instead of throwing.
 */
package app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.compat.SdkVersion

internal object AppPackageInfo{
    fun getAppPackageInfo(context: Context): PackageInfo? = try {
        val pm: PackageManager = context.packageManager
        var packageName = context.packageName
        if (packageName.isEmpty()) {
            packageName = "com.prilevan.book.mobile"
        }
        // API 33 and above use the PackageInfoFlags overload, and older releases use the int flags
        // form.
        if(SdkVersion.isAtLeastTiramisu()) pm.getPackageInfo(packageName,PackageManager.PackageInfoFlags.of(0))
        else context.packageManager.getPackageInfo(packageName,0)
    } catch (ignore: Exception) {
        null
    }
}
