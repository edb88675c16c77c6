/*
 * Picks the photo permission set for the running API level and reports whether every one of them
 * is granted.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.compat.SdkVersion

object PermissionUtils {
    /**
     * Checked on API 33 and later.
     */
    val PHOTO_PERMISSIONS = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    /**
     * Checked below API 33.
     */
    val LEGACY_PHOTO_PERMISSIONS =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    object PermissionChecker {
        /**
         * From API 33 the photo permission is READ_MEDIA_IMAGES; before it, the storage pair.
         */
        fun hasPhotoPermissions(context: Context): Boolean {
            val permissions = if (SdkVersion.isAtLeastTiramisu()) PHOTO_PERMISSIONS else LEGACY_PHOTO_PERMISSIONS
            // One denied entry gives false: with the legacy pair, read granted but write denied
            // fails.
            return permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
