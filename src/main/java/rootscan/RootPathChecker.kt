/*
 * Probes for root indicator files, either from a caller's list or by trying one binary name under
 * each standard prefix.
 */
package rootscan

import android.content.Context
import rootcheck.AppLog
import rootcheck.RootPaths
import java.io.File

class RootPathChecker(private val context: Context) {

    /**
     * True when any of the files exists.
     */
    fun checkPaths(paths: ArrayList<String>): Boolean {
        // Stops at the first hit and logs only that one; an empty list gives false.
        for (path in paths) {
            if (File(path).exists()) {
                AppLog.warn("$path exists")
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * True when a file of that name stands in one of the usual binary folders.
         */
        @JvmStatic
        fun commandExists(name: String): Boolean =
            RootPaths.prefixes().any { File(it + name).exists() }
    }
}
