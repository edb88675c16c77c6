/*
 * Turns URLs and share requests into implicit intents, and every one of them is launched through
 * MainActivity's settingsLauncher. openNaverOrBrowser hands off to openIntentUri or openUrl, and
 * isPackageInstalled reports whether a package name resolves.
 */
package app.util

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.compat.SdkVersion
import com.prilevan.book.mobile.MainActivity

internal object LinkLauncher {
    fun openUrl(ctx: MainActivity, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        ctx.settingsLauncher.launch(intent)
    }

    // Open Market
    fun openMarketOrUrl(ctx: AppCompatActivity, url: String) {
        val launcher = (ctx as MainActivity).settingsLauncher
        try {
            launcher.launch(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${Uri.parse(url).getQueryParameter("id")}")
                )
            )
        } catch (e: Exception) {
            // Any failure to launch the market link falls back to opening the original url.
            launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    // Facebook Share
    fun shareToFacebook(mCtx: MainActivity, subject: String?, text: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
            // Restricts the share to that one package, and exceptions from launch reach the
            // caller.
            `package` = "com.facebook.katana"
        }
        mCtx.settingsLauncher.launch(shareIntent)
    }

    // URL Intent
    fun openIntentUri(ctx : MainActivity, url: String){
        try {
            // Only the parsed intent's data string is kept, so its action, package and extras are
            // dropped, and both parse and launch errors end in the catch.
            val uri = Uri.parse(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).dataString)
            ctx.settingsLauncher.launch(Intent(Intent.ACTION_VIEW, uri))
        }catch (e : Exception){
            // invalid intent URIs are ignored
        }
    }

    // use naver app or browser
    fun openNaverOrBrowser(activity: MainActivity, url: String, isBrowser: Boolean){
        if(isBrowser) {
            openIntentUri(activity, "naversearchapp://inappbrowser?url=${Uri.encode(url)}&target=new&version=6")
        } else {
            openUrl(activity, url)
        }
    }

    // Check whether a package is installed
    fun isPackageInstalled(context: MainActivity, packageName: String?): Boolean {
        return try {
            val pm = context.packageManager
            if(SdkVersion.isAtLeastTiramisu())
                pm.getPackageInfo(packageName,PackageManager.PackageInfoFlags.of(0))
            else
                pm.getPackageInfo(packageName, 0)
            // Only NameNotFoundException maps to false, and any other exception propagates.
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
