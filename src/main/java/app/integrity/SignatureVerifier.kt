/*
 * Checks the app's signing certificate by hashing it and comparing the result with two fixed
 * SHA-256 fingerprints. verifySignature calls getSignatureDigest. That method reads the signers
 * through the API that fits the running Android version and renders the digest as colon-separated
 * lowercase hex, the same form the constants take after lowercasing.
 */
package app.integrity

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import java.security.MessageDigest
import java.util.Locale

object SignatureVerifier {
    // Accepts the app when it is signed with either of the two known certificates.
    @JvmStatic
    fun verifySignature(activity: AppCompatActivity): Boolean {
        // Lowercasing makes the constant comparable to getSignatureDigest's output, whose hex
        // digits are lowercase.
        val expectedSignature = "12:69:22:40:DA:35:52:B7:AD:F7:67:14:00:97:61:66:DC:8F:7B:83:E2:73:FE:E5:09:F8:FE:15:A6:77:AB:2C"
            .lowercase(Locale.ROOT)

        // The digest is computed anew for each comparison. A failed lookup gives "", which matches
        // neither constant, so the result is false.
        if (expectedSignature != getSignatureDigest(activity, activity.packageName, "SHA-256")) {
            val expectedSignatureNaver = "F4:D3:47:C0:6A:99:F1:C1:EF:54:D1:9B:F1:6E:4B:35:41:1E:E4:D5:D1:50:EE:54:92:6A:BB:AF:E9:52:7A:D9"
                .lowercase(Locale.ROOT)
            if (expectedSignatureNaver != getSignatureDigest(activity, activity.packageName, "SHA-256")) {
                return false
            }
        }

        return true
    }

    @SuppressLint("PackageManagerGetSignatures")
    @JvmStatic
    fun getSignatureDigest(activity: AppCompatActivity, packageName: String, algorithm: String): String {
        try {
            val packageInfo = when {
                // From API 33 the flags go through PackageInfoFlags; from API 28 an int
                // GET_SIGNING_CERTIFICATES is used; older versions ask for GET_SIGNATURES.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> activity.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                )
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> activity.packageManager.getPackageInfo(
                    packageName, PackageManager.GET_SIGNING_CERTIFICATES
                )
                else -> activity.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            }

            val signatures = when {
                // From API 28, apkContentsSigners supplies the certificates; older versions read
                // packageInfo.signatures.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> packageInfo.signingInfo.apkContentsSigners
                else -> packageInfo.signatures
            }
            // The fold ignores its accumulator, so only the last signer's digest is returned. With
            // no signers the result is the initial empty string.
            return signatures.fold("") { _, signature ->
                val digest = MessageDigest.getInstance(algorithm)
                digest.update(signature.toByteArray())

                digest.digest().fold(StringBuilder()) { acc, byte ->
                    if (acc.isNotEmpty()) acc.append(":")
                    // Masking with 0xFF turns a byte of -1 into "ff" instead of a sign-extended
                    // value. A single digit such as "a" for 10 gets a leading zero, giving "0a".
                    val hex = Integer.toHexString(0xFF and byte.toInt())
                    if (hex.length == 1) acc.append("0")
                    acc.append(hex)
                }.toString()
            }
        } catch (e: Exception) {
            // Any exception, such as an unknown package or algorithm, gives the empty string.
            return ""
        }
    }
}
