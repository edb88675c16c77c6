/*
 * Base activity whose lifecycle overrides only call through to AppCompatActivity, plus a static
 * check that Google Play installed the app. The check returns false right away on a rooted device
 * or a failed signature check, and otherwise reads the installer name with the API that suits the
 * SDK level.
 */
package app.ui

import android.content.Intent
import android.content.pm.InstallSourceInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.integrity.NaverLoginUtil
import app.integrity.SignatureVerifier
import kotlinx.coroutines.Job
import util.support.TextUtils

abstract class BaseFrameActivity : AppCompatActivity() {
    companion object {
        const val NO_VALUE = 0

        // The installer is only checked on unrooted devices with a valid signature
        @JvmStatic
        fun isInstalledFromPlayStore(ctx: AppCompatActivity): Boolean {
            // Starts as empty text, which never equals the Play Store package name, so a
            // NameNotFoundException below leaves the result false.
            var installerPackageName: String? = ""
            if (NaverLoginUtil.isDeviceRooted(ctx) || !SignatureVerifier.verifySignature(ctx)) {
                return false
            }
            try {
                val packageName: String = ctx.packageName
                val packageManager: PackageManager = ctx.packageManager
                // API 30 and up use getInstallSourceInfo; earlier levels use
                // getInstallerPackageName, which was deprecated at level 30.
                installerPackageName = if (Build.VERSION.SDK_INT >= 30) {
                    val installSourceInfo: InstallSourceInfo =
                        packageManager.getInstallSourceInfo(packageName)
                    installSourceInfo.installingPackageName
                } else {
                    packageManager.getInstallerPackageName(packageName)
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            // A null installer name makes the safe call yield null, and null compared with the
            // Play Store name gives false; otherwise the name is trimmed before the comparison.
            return "com.android.vending" == installerPackageName
                ?.let { TextUtils.trim(it).toString() }
        }
    }

    /**
     * Holds a coroutine Job for subclasses; this class never starts or cancels it.
     */
    var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
