/*
 * Text helpers; trim gives an empty sequence for empty or all-whitespace input.
 */
package util.support

object TextUtils {
    /**
     * Trims both ends with CryptoUtils.isWhitespace, so non-breaking spaces go too.
     */
    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim { CryptoUtils.isWhitespace(it) }
}
