/*
 * Holds fixed path lists for the root checks. The three arrays are single shared instances, while
 * prefixes builds a fresh array on every call. A binary name appended to a prefix gives a full
 * path, so "su" after "/system/xbin/" gives "/system/xbin/su".
 */
package rootcheck

/**
 * Where su and root tools are usually found on Android, and the system mounts that should be
 * read-only.
 */
object RootPaths {
    /**
     * Complete paths, usable directly with File.exists.
     */
    @JvmField
    val SU_PATHS = arrayOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    )

    /**
     * Further complete paths for root daemons and tool files.
     */
    @JvmField
    val EXTRA_PATHS = arrayOf(
        "/system/xbin/daemonsu",
        "/system/etc/init.d/99SuperSUDaemon",
        "/system/bin/.ext/.su",
        "/system/usr/we-need-root/su-backup",
        "/system/xbin/mu",
        "/sbin/magisk",
        "/data/adb/magisk"
    )

    /**
     * Mount point directories rather than files.
     */
    @JvmField
    val MOUNT_NAMES = arrayOf(
        "/system",
        "/system/bin",
        "/system/sbin",
        "/system/xbin",
        "/vendor/bin",
        "/sbin",
        "/etc"
    )

    /**
     * Each entry ends with "/", so a binary name can be appended directly.
     */
    @JvmStatic
    fun prefixes(): Array<String> = arrayOf(
        "/data/local/",
        "/data/local/bin/",
        "/data/local/xbin/",
        "/sbin/",
        "/su/bin/",
        "/system/bin/",
        "/system/bin/.ext/",
        "/system/bin/failsafe/",
        "/system/sd/xbin/",
        "/system/usr/we-need-root/",
        "/system/xbin/",
        "/cache/",
        "/data/",
        "/dev/"
    )
}
