/*
 * Gathers app-integrity helpers behind a class that also serves as a map factory handing out
 * concurrent hash maps. Four clear functions each walk one storage directory recursively, deleting
 * files but leaving the directories themselves. The cookie helpers read login cookies for a URL
 * through the process-wide WebView CookieManager and pack them into CookieData. isDeviceRooted
 * runs a fixed sequence of root probes and returns at the first one that reports root. No helper
 * depends on another having been called first.
 */
package app.integrity

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.CookieManager
import app.model.CookieData
import app.util.AppPackageInfo
import com.scottyab.rootbeer.RootBeerNative
import factory.MapFactory
import rootcheck.AppLog
import rootcheck.RootPaths
import rootscan.RootPathChecker
import security.SecurityChecks
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.HashMap
import java.util.NoSuchElementException
import java.util.Scanner
import java.util.concurrent.ConcurrentHashMap

class NaverLoginUtil : SecurityChecks, MapFactory {
    /**
     * A ConcurrentHashMap allows access from several threads at once and rejects null keys and
     * values.
     */
    override fun createMap(): Any {
        return ConcurrentHashMap<   Any , Any >()
    }

    companion object {
        @JvmField
        var LOG_PREFIX = "NaverLogin|"

        @JvmStatic
        fun clearCacheDir(context: Context, dir: File?) {
            // With dir null the walk starts at the app's cache directory, and if that is also null
            // nothing happens. Recursive calls pass the subdirectory, so only files are removed
            // and the directory tree stays.
            val target = dir ?: context.cacheDir ?: return

            val files = target.listFiles()
            // Any exception while walking this level ends its loop silently, so entries after the
            // failing one at this level are kept.
            try {
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        clearCacheDir(context, files[i])
                    } else {
                        files[i].delete()
                    }
                }
            } catch (e: Exception) {}
        }

        @JvmStatic
        fun clearWebViewData(context: Context, dir: File?) {
            val applicationInfo = context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo
            // The default root is the app_webview folder under the app's data directory, found by
            // a PackageManager lookup of the app's own package.
            val target = dir ?: File(applicationInfo.dataDir + "/app_webview/")

            val files = target.listFiles()
            try {
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        clearWebViewData(context, files[i])
                    } else {
                        files[i].delete()
                    }
                }
            } catch (e: Exception) {}
        }

        @JvmStatic
        fun clearFilesDir(context: Context, dir: File?) {
            val target = dir ?: context.filesDir ?: return

            val files = target.listFiles()
            try {
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        clearFilesDir(context, files[i])
                    } else {
                        files[i].delete()
                    }
                }
            } catch (e: Exception) {}
        }

        @JvmStatic
        fun clearHttpCache(context: Context, dir: File?) {
            val packageInfo: PackageInfo? = AppPackageInfo.getAppPackageInfo(context)
            if (packageInfo != null) {
                // This runs only when AppPackageInfo yields package info. The default root is the
                // WebView HTTP cache data folder under the app's data directory; recursion passes
                // the subdirectory, so the default applies only at the top.
                val target = dir ?: File(packageInfo.applicationInfo.dataDir + "/cache/WebView/Default/HTTP Cache/Cache_Data")

                val files = target.listFiles()
                try {
                    for (i in files.indices) {
                        if (files[i].isDirectory) {
                            clearHttpCache(context, files[i])
                        } else {
                            files[i].delete()
                        }
                    }
                } catch (e: Exception) {}
            }
        }

        @JvmStatic
        fun getCookieValue(url: String?, name: String): String? {
            var result: String? = null
            val cookies = CookieManager.getInstance().getCookie(url)

            if (cookies != null) {
                for (cookie in cookies.split(";").toTypedArray()) {
                    // The match is a substring of the whole pair, so a pair whose name or value
                    // contains name also matches. A later match overwrites an earlier one. The
                    // value is all after the first "=", so "k=a=b" gives "a=b".
                    if (cookie.contains(name)) {
                        result = cookie.split("=", limit = 2).toTypedArray()[1]
                    }
                }
            }

            return result
        }

        @JvmStatic
        fun parseLoginCookies(url: String?): CookieData {
            // Each lookup asks CookieManager for the URL's cookie string again and scans all of
            // it, so building one result reads the cookies eight times.
            val JSESSIONID = getCookieValue(url, "JSESSIONID")
            val LoginID = getCookieValue(url, "LoginID")
            val LoginEmail = getCookieValue(url, "LoginEmail")
            val LoginPart = getCookieValue(url, "LoginPart")
            val LoginName = getCookieValue(url, "LoginName")
            val LoginKey = getCookieValue(url, "LoginKey")
            val LoginType = getCookieValue(url, "LoginType")
            val LoginGradeType = getCookieValue(url, "LoginGradeType")

            // Cookies count as a login only when LoginID and LoginEmail are both non-null and
            // non-empty. Otherwise every field of the returned CookieData is the empty string
            // rather than null; in the first case the other fields may still be null.
            return if (LoginID != null && !LoginID.isEmpty() && LoginEmail != null && !LoginEmail.isEmpty())
                CookieData(JSESSIONID, LoginID, LoginEmail, LoginPart, LoginKey, LoginType, LoginGradeType)
            else
                CookieData("", "", "", "", "", "", "")
        }

        @JvmStatic
        fun isDeviceRooted(currents: Context) : Boolean {
            // The probes run in a fixed order, and the first positive returns true: su paths,
            // extra paths, an su command, system properties, rw-mounted paths, test-keys tags,
            // which su, the native check, then a magisk command.
            val rootPathChecker = RootPathChecker(currents)

            if (rootPathChecker.checkPaths(ArrayList(listOf(*RootPaths.SU_PATHS)))) {
                return true
            }

            if (rootPathChecker.checkPaths(ArrayList(listOf(*RootPaths.EXTRA_PATHS)))) {
                return true
            }

            if (RootPathChecker.commandExists("su")) {
                return true
            }

            // Check the ro.debuggable and ro.secure system properties
            var detected = 0

            val ROOT_PROPS: HashMap<String, String> = HashMap<String, String>()
            ROOT_PROPS["ro.debuggable"] = "1"
            ROOT_PROPS["ro.secure"] = "0"

            // The "\\A" delimiter makes Scanner return the whole output as one token. Empty output
            // raises NoSuchElementException, which, like an IOException, leaves lines null and
            // skips the property check.
            val lines: Array<String>? = try {
                Runtime.getRuntime().exec("getprop").inputStream?.use {
                    Scanner(it).useDelimiter("\\A").next().split("\n").toTypedArray()
                }
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                null
            } catch (nse: NoSuchElementException) {
                nse.printStackTrace()

                null
            }

            if (lines != null) {
                for (line in lines) {
                    for (key in ROOT_PROPS.keys) {
                        // getprop prints lines such as "[ro.debuggable]: [1]". That line contains
                        // the key and "[1]", so it sets detected; a ro.secure line matches only
                        // with "[0]".
                        if (line.contains(key)) {
                            val test = StringBuilder()
                            test.append("[")
                            test.append(ROOT_PROPS[key])
                            test.append("]")
                            if (line.contains(test.toString())) {
                                AppLog.warn("$key = ${test.toString()} detected!")
                                detected = 1
                            }
                        }
                    }
                }
            }

            if (detected == 1) {
                return true
            }

            // Check for mounted partitions with dangerous flags
            detected = 0
            val mountReader: Array<String>? = try {
                Runtime.getRuntime().exec("mount").inputStream?.use {
                    Scanner(it).useDelimiter("\\A").next().split("\n").dropLastWhile { line -> line.isEmpty() }.toTypedArray()
                }
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                null
            } catch (nse: NoSuchElementException) {
                nse.printStackTrace()
                null
            }

            if (mountReader != null) {
                val currentSdkVersion = Build.VERSION.SDK_INT
                for (line in mountReader) {
                    // Splitting on single spaces gives the fields used below; trailing empty
                    // fields are dropped before the length check.
                    val args = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }

                    if ((currentSdkVersion <= Build.VERSION_CODES.M && args.size < 4) || (currentSdkVersion > Build.VERSION_CODES.M && args.size < 6)) {
                        AppLog.error("Error formatting mount line: $line")
                        continue
                    }

                    val device: String
                    val mountPoint: String

                    // Above API 23, a line such as "/dev/block/x on /system type ext4
                    // (rw,seclabel)" gives args[2] = "/system" and args[5] = "(rw,seclabel)". At
                    // 23 and below, args[1] and args[3] are used.
                    if (currentSdkVersion > Build.VERSION_CODES.M) {
                        device = args[2]
                        mountPoint = args[5]
                    } else {
                        device = args[1]
                        mountPoint = args[3]
                    }

                    for (pathToCheck in RootPaths.MOUNT_NAMES) {
                        if (device.equals(pathToCheck, ignoreCase = true)) {
                            val flags = if (currentSdkVersion > Build.VERSION_CODES.M) {
                                // Stripping the parentheses turns "(rw,seclabel)" into
                                // "rw,seclabel", so the comma split yields "rw" and then
                                // "seclabel".
                                mountPoint.replace("(", "").replace(")", "")
                            } else {
                                mountPoint
                            }

                            // a "rw" entry in the comma-separated flags marks the path as writable
                            for (thisFlag in flags.split(",".toRegex())) {
                                if (thisFlag.equals("rw", ignoreCase = true)) {
                                    AppLog.warn("$pathToCheck path is mounted with rw permissions! $line")
                                    detected = 1
                                    // The break leaves only the flag loop; the remaining
                                    // MOUNT_NAMES and mount lines are still checked.
                                    break
                                }
                            }
                        }
                    }
                }
            }

            if (detected == 1) {
                return true
            }

            // check for the 'test-keys' build tag
            val BUILD_TAGS = Build.TAGS
            // Build.TAGS may be null, and a null value skips this probe.
            if (BUILD_TAGS != null && BUILD_TAGS.contains("test-keys")) {
                return true
            }

            var proc: Process? = null
            try {
                // which prints a path only when su is on the search path, so any first line of
                // output counts as root. Every Throwable, including a failed exec, is ignored, and
                // the process is destroyed either way.
                proc = Runtime.getRuntime().exec(arrayOf("which", "su"))
                val `in` = BufferedReader(InputStreamReader(proc.inputStream))
                if (`in`.readLine() != null) {
                    detected = 1
                }
            } catch (e: Throwable) {
            } finally {
                proc?.destroy()
            }

            if (detected == 1) {
                return true
            }

            // check for root with the native library
            var rootFound = 0

            val rootBeerNative = !RootBeerNative().wasNativeLibraryLoaded()
            // When the native library did not load, the native check is skipped and counts as
            // nothing found.
            if (rootBeerNative) {
                AppLog.error("We could not load the native library to test for root")
                rootFound = 0
            } else {
                val paths = RootPaths.prefixes()
                val binaryName = "su"
                // Each prefix gets "su" appended, so a prefix "/x/" becomes "/x/su".
                val pathsToCheck = Array(paths.size) {
                    StringBuilder().append(paths[it]).append(binaryName).toString()
                }

                val nRootBeerNative = RootBeerNative()
                // The returned count means root only when it is above zero. An
                // UnsatisfiedLinkError at call time counts as zero.
                rootFound = try {
                    nRootBeerNative.setLogDebugMessages(true)
                    nRootBeerNative.checkForRoot(pathsToCheck)
                } catch (e: UnsatisfiedLinkError) {
                    0
                }
            }

            if (rootFound > 0) {
                return true
            }

            // check for magisk command
            if (RootPathChecker.commandExists("magisk")) {
                return true
            }

            return false
        }
    }
}
