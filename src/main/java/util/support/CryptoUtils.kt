/*
 * Groups unrelated static helpers on one companion object. They include a Poly1305 one-time
 * authenticator built on the little-endian word reader and writer below it, a 128-bit block
 * doubling step, hex encoding and decoding, and Android logging with a shared tag prefix. The rest
 * are argument and bounds checks, kotlin.Result failure helpers and an HMAC algorithm-name lookup.
 * The helpers keep no shared state and can be called in any order. As an object factory, each
 * create call returns a new empty concurrent sorted map, while run does nothing.
 */
package util.support

import action.Action

import android.net.Uri
import android.util.Log

import app.integrity.NaverLoginUtil

import crypto.HashAlgorithm

import factory.ObjectFactory

import hex.HexDigits

import java.io.Closeable
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentSkipListMap

class CryptoUtils : ObjectFactory, Action {

    companion object {

        @JvmField
        var enabled: Boolean = true

        /**
         * Computes a 16-byte Poly1305 tag. Key bytes 0..15 become the clamped multiplier r, and
         * bytes 16..31 are the value s added at the end. The message is absorbed in 16-byte blocks
         * as h = (h + block) * r mod 2^130-5. For an empty message the loop never runs, h stays 0,
         * and the tag equals key bytes 16..31.
         */
        @JvmStatic
        fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {

            // Only the key length is checked; the message may have any length, including zero.
            if (key.size != 32) {
                throw IllegalArgumentException("The key length in bytes must be 32.")
            }

            val r0: Long
            val r1: Long
            val r2: Long
            val r3: Long
            val r4: Long

            // Clamp r and split it into 26-bit limbs
            r0 = readUnsignedIntLe(key, 0) shr 0 and 0x3ffffff
            r1 = readUnsignedIntLe(key, 3) shr 2 and 0x3ffff03
            r2 = readUnsignedIntLe(key, 6) shr 4 and 0x3ffc0ff
            r3 = readUnsignedIntLe(key, 9) shr 6 and 0x3f03fff
            r4 = readUnsignedIntLe(key, 12) shr 8 and 0x00fffff

            // Because 2^130 is congruent to 5 mod 2^130-5, product terms that land above limb 4
            // fold back into lower limbs multiplied by 5, so these multiples are precomputed once.
            val r1_5 = r1 * 5
            val r2_5 = r2 * 5
            val r3_5 = r3 * 5
            val r4_5 = r4 * 5


            // Accumulator h is held in five 26-bit limbs (bits 0, 26, 52, 78, 104) and starts at
            // zero.
            var h0 = 0L
            var h1 = 0L
            var h2 = 0L
            var h3 = 0L
            var h4 = 0L

            // Holds 16 block bytes plus the appended 0x01 byte, so 17 bytes; the buffer is reused
            // for every block.
            val tmpMsgBuf = ByteArray(17)
            var d0: Long
            var d1: Long
            var d2: Long
            var d3: Long
            var d4: Long
            var carry: Long
            //for loop controller
            var i = 0
            while (i < message.size) {
                // Only the last block can be short; a 20-byte message gives blocks of 16 and 4
                // bytes.
                val messageLength = minOf(16, message.size - i)
                System.arraycopy(message, i, tmpMsgBuf, 0, messageLength)
                // For a full block the 0x01 lands at index 16 and becomes bit 128 through t4. For
                // a short block it sits right after the data inside the low 128 bits.
                tmpMsgBuf[messageLength] = 1

                // Clears bytes left over from the previous block. For a 4-byte tail, indexes 5..16
                // are zeroed, which also keeps bit 128 off.
                if (messageLength != 16) {
                    tmpMsgBuf.fill(0, messageLength + 1, tmpMsgBuf.size)
                }

                // Offsets 0, 3, 6, 9, 12 with shifts 0, 2, 4, 6, 8 select bits starting at 0, 26,
                // 52, 78 and 104 of the block.
                val t0 = readUnsignedIntLe(tmpMsgBuf, 0) shr 0 and 0x3ffffff
                h0 += t0

                val t1 = readUnsignedIntLe(tmpMsgBuf, 3) shr 2 and 0x3ffffff
                h1 += t1

                val t2 = readUnsignedIntLe(tmpMsgBuf, 6) shr 4 and 0x3ffffff
                h2 += t2

                val t3 = readUnsignedIntLe(tmpMsgBuf, 9) shr 6 and 0x3ffffff
                h3 += t3

                // Byte 16 shifted left by 24 within limb 4 (which starts at bit 104) sets bit 128.
                val t4 = (readUnsignedIntLe(tmpMsgBuf, 12) shr 8 and 0x3ffffff) or
                        (tmpMsgBuf[16].toLong() shl 24)
                h4 += t4

                // Schoolbook product of h and r modulo 2^130-5. Limbs stay near 26 bits and the r
                // multiples stay under 2^29, so each five-term sum fits comfortably in a signed
                // Long.
                d0 = (h0 * r0 + h1 * r4_5 + h2 * r3_5 + h3 * r2_5 + h4 * r1_5)

                d1 = (h0 * r1 + h1 * r0 + h2 * r4_5 + h3 * r3_5 + h4 * r2_5)
                // Carries move upward between the limb products so each limb can be trimmed to 26
                // bits below.
                carry = (d0 shr 26)
                d1 += carry

                d2 = (h0 * r2 + h1 * r1 + h2 * r0 + h3 * r4_5 + h4 * r3_5)
                carry = (d1 shr 26)
                d2 += carry

                d3 = (h0 * r3 + h1 * r2 + h2 * r1 + h3 * r0 + h4 * r4_5)
                carry = (d2 shr 26)

                d3 += carry

                d4 = (h0 * r4 + h1 * r3 + h2 * r2 + h3 * r1 + h4 * r0)
                carry = (d3 shr 26)
                d4 += carry

                h0 = d0 and 0x3ffffff
                h1 = d1 and 0x3ffffff
                h2 = d2 and 0x3ffffff
                h3 = d3 and 0x3ffffff
                h4 = d4 and 0x3ffffff

                // Bits above 2^130 (d4 beyond 26 bits) wrap into limb 0 times 5, by the same
                // congruence used for the r multiples.
                h0 += (d4 shr 26) * 5

                // Only h0 is normalised here; h1 may briefly exceed 26 bits, which the next
                // multiply or the final carry chain absorbs.
                carry = (h0 shr 26)
                h0 = h0 and 0x3ffffff

                h1 += carry

                //for loop controller
                i += 16
            }

            // Take h modulo 2^130 - 5
            var h0_5: Long
            var h1_5: Long
            var h2_5: Long
            var h3_5: Long
            var h4_5: Long

            // A full carry pass brings every limb below 2^26, wrapping the top carry back into h0
            // times 5.
            carry = (h1 shr 26)
            h1 = h1 and 0x3ffffff

            h2 += carry
            carry = (h2 shr 26)
            h2 = h2 and 0x3ffffff

            h3 += carry
            carry = (h3 shr 26)
            h3 = h3 and 0x3ffffff

            h4 += carry
            carry = (h4 shr 26)
            h4 = h4 and 0x3ffffff

            h0 += carry * 5
            carry = (h0 shr 26)
            h0 = h0 and 0x3ffffff

            h1 += carry

            // Builds g = h + 5 - 2^130 in limbs. If g is not negative then h >= 2^130-5, and g is
            // the fully reduced value.
            h0_5 = h0 + 5
            carry = (h0_5 shr 26)
            h0_5 = h0_5 and 0x3ffffff

            h1_5 = h1 + carry
            carry = (h1_5 shr 26)
            h1_5 = h1_5 and 0x3ffffff

            h2_5 = h2 + carry
            carry = (h2_5 shr 26)
            h2_5 = h2_5 and 0x3ffffff

            h3_5 = h3 + carry
            carry = (h3_5 shr 26)
            h3_5 = h3_5 and 0x3ffffff

            // Subtracting 2^26 from the top limb subtracts 2^130 from the whole number.
            h4_5 = h4 + carry - (1 shl 26)

            // Infix shr binds looser than arithmetic, so this shifts by 63. That yields 0 when
            // h4_5 is non-negative and -1 when it is negative.
            carry = h4_5 shr (26 * 2 + 12) - 1

            // Branch-free select: a mask of 0 takes the g limbs and a mask of -1 keeps h.
            h0 = h0 and carry or (h0_5 and carry.inv())
            h1 = h1 and carry or (h1_5 and carry.inv())
            h2 = h2 and carry or (h2_5 and carry.inv())
            h3 = h3 and carry or (h3_5 and carry.inv())
            h4 = h4 and carry or (h4_5 and carry.inv())

            // Repacks the 26-bit limbs into four 32-bit words; bits at 128 and above are dropped
            // by the 32-bit masks that follow.
            h0 = h0 or (h1 shl 26)
            h1 = (h1 shr 6) or (h2 shl 20)
            h2 = (h2 shr 12) or (h3 shl 14)
            h3 = (h3 shr 18) or (h4 shl 8)

            // Adds s (key bytes 16..31) as a 128-bit little-endian number with carries between
            // words. The carry out of the top word is discarded, so the sum is mod 2^128.
            d0 = h0 and 0xffffffff
            val key16 = readUnsignedIntLe(key, 16)
            d0 += key16
            carry = (d0 shr 32)
            d1 = h1 and 0xffffffff
            d1 += carry

            val key20 = readUnsignedIntLe(key, 20)
            d1 += key20
            carry = (d1 shr 32)
            d2 = h2 and 0xffffffff
            d2 += carry

            val key24 = readUnsignedIntLe(key, 24)
            d2 += key24
            carry = (d2 shr 32)

            d3 = h3 and 0xffffffff
            d3 += carry

            val key28 = readUnsignedIntLe(key, 28)
            d3 += key28
            d3 = d3 and 0xffffffff

            // The four words are written little-endian, low word first.
            val mac = ByteArray(16)
            writeUnsignedIntLe(mac, d0 and 0xffffffff, 0)
            writeUnsignedIntLe(mac, d1 and 0xffffffff, 4)
            writeUnsignedIntLe(mac, d2 and 0xffffffff, 8)
            writeUnsignedIntLe(mac, d3, 12)

            return mac
        }

        /**
         * Combines bytes i..i+3 little-endian into a value in 0..2^32-1. The caller must ensure
         * i+3 is a valid index.
         */
        @JvmStatic
        fun readUnsignedIntLe(bs: ByteArray, i: Int): Long = ((bs[i + 0].toInt() and 255) shl 0 or
                (bs[i + 1].toInt() and 255 shl 8) or
                (bs[i + 2].toInt() and 255 shl 16) or
                (bs[i + 3].toInt() and 255 shl 24)).toLong() and 0xffffffffL

        /**
         * Writes the low 32 bits of value into bs[i..i+3] little-endian; higher bits are ignored.
         */
        @JvmStatic
        fun writeUnsignedIntLe(bs: ByteArray, value: Long, i: Int) {
            var value = value
            for (j in 0..3) {
                bs[i + j] = (0xffL and value).toByte()
                value = value shr 8
            }
        }

        // Exception handling utilities
        @JvmStatic
        fun logException(e: Exception) {
            // The message and every stack frame are logged as separate error lines under the same
            // tag.
            logError("Exception", e.toString())
            e.stackTrace.forEach { element ->
                logError("Exception", element.toString())
            }
        }

        @JvmStatic
        fun logError(tag: String, message: String) {
            // Tags are NaverLoginUtil.LOG_PREFIX followed by the given tag.
            Log.e("${NaverLoginUtil.LOG_PREFIX}$tag", message)
        }

        @JvmStatic
        fun logDebug(tag: String, line: String) {
            Log.d("${NaverLoginUtil.LOG_PREFIX}$tag", line)
        }

        @JvmStatic
        fun logInfo(tag: String, line: String) {
            Log.i("${NaverLoginUtil.LOG_PREFIX}$tag", line)
        }

        /**
         * Delegates to kotlin.lazy with its default synchronized mode, so the initializer runs at
         * most once across threads.
         */
        @JvmStatic
        fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

        @JvmStatic
        fun checkRadix(radix: Int) {
            // The bounds are inclusive: radix 2 and radix 36 both pass.
            val range = 2..36
            if (radix !in range) {
                throw IllegalArgumentException("radix $radix was not in valid range $range")
            }
        }

        @JvmStatic
        fun rangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
            // No bounds checks are made, so an out-of-range offset throws
            // ArrayIndexOutOfBoundsException. A byteCount of 0 returns true.
            for (i in 0 until byteCount) {
                if (a[i + aOffset] != b[i + bOffset]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // OR-ing offset and byteCount is negative if either one is negative. Comparing size -
            // offset against byteCount avoids overflowing offset + byteCount. For example, size
            // 10, offset 4, byteCount 7 throws because 6 < 7.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        /**
         * A null closeable is skipped. Without a cause, a close failure propagates; with a cause,
         * it is attached to that cause as suppressed and not thrown.
         */
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
                }
            }
        }

        /**
         * kotlin.Result.Failure is internal, so the suppressions allow building the boxed failure
         * value directly.
         */
        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
        @JvmStatic
        fun createFailure(exception: Throwable): Any = Result.Failure(exception)

        // Shifts the 128-bit block left by one bit, reducing by the polynomial 0x87 on overflow
        @JvmStatic
        fun doubleBlock(value: ByteArray): ByteArray {
            // The block is shifted into a new array, and the input is left unchanged.
            if (value.size != 16) {
                throw IllegalArgumentException("value must be a block.")
            }
            val result = ByteArray(16)
            for (i in 0 until 16) {
                val shifted = (value[i].toInt() shl 1 and 0xfe).toByte()
                result[i] = shifted
                if (i < 15) {
                    // Pulls the top bit of the next byte into this byte's low bit.
                    result[i] = ((value[i + 1].toInt() shr 7 and 1) or shifted.toInt()).toByte()
                }
            }
            val last = result[15]
            // value[0] is sign-extended, so shifting right by 7 gives -1 or 0 and masking gives
            // 0x87 or 0. For example, 0x80 followed by zeros yields fifteen zero bytes and then
            // 0x87.
            result[15] = ((value[0].toInt() shr 7 and 0x87) xor last.toInt()).toByte()
            return result
        }

        @JvmStatic
        fun hexDecode(hex: String): ByteArray {
            // An empty string passes and yields an empty array.
            if (hex.length % 2 != 0) {
                throw IllegalArgumentException("Expected a string of even length")
            }
            val size = hex.length / 2
            val result = ByteArray(size)
            for (i in 0 until size) {
                val pos = i * 2
                // Character.digit accepts both letter cases, so "0aF1" decodes to 0x0A, 0xF1.
                val high = Character.digit(hex[pos], 16)
                val low = Character.digit(hex[pos + 1], 16)
                if (high == -1 || low == -1) {
                    throw IllegalArgumentException("input is not hexadecimal")
                }
                result[i] = (high * 16 + low).toByte()
            }
            return result
        }

        @JvmStatic
        fun hexEncode(bytes: ByteArray): String {
            val builder = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // Masking removes sign extension; byte -1 becomes 255, which indexes digit 15
                // twice.
                val value = b.toInt() and 0xff
                builder.append(HexDigits.CHARS[value / 16])
                builder.append(HexDigits.CHARS[value % 16])
            }
            return builder.toString()
        }

        @JvmStatic
        fun charEquals(c: Char, other: Char, ignoreCase: Boolean): Boolean {
            if (c == other) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            // Both the upper-case and the lower-of-upper mappings are compared, covering
            // characters whose case pairs do not round-trip through upper case alone.
            val upper = Character.toUpperCase(c)
            val otherUpper = Character.toUpperCase(other)
            return upper == otherUpper || Character.toLowerCase(upper) == Character.toLowerCase(otherUpper)
        }

        @JvmStatic
        fun isMediaStoreUri(uri: Uri?): Boolean {
            // Requires both the content scheme and the media authority; null yields false.
            return uri != null && "content" == uri.scheme && "media" == uri.authority
        }

        @JvmStatic
        fun isWhitespace(c: Char): Boolean {
            // isSpaceChar adds Unicode space separators such as the no-break space, which
            // isWhitespace excludes.
            return Character.isWhitespace(c) || Character.isSpaceChar(c)
        }

        @JvmStatic
        fun mapCapacity(expectedSize: Int): Int {
            // Negative sizes are returned unchanged. Sizes 0..2 become size + 1. Sizes below 2^30
            // become size / 0.75 + 1, so 12 gives 17. Anything larger becomes Int.MAX_VALUE.
            var capacity = expectedSize
            if (capacity >= 0) {
                if (capacity < 3) {
                    capacity++
                } else if (capacity < 1073741824) {
                    capacity = (capacity / 0.75f + 1.0f).toInt()
                } else {
                    capacity = Int.MAX_VALUE
                }
            }
            return capacity
        }

        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
        @JvmStatic
        fun throwOnFailure(result: Any?) {
            // Any value that is not a Result failure, including null, passes without effect.
            if (result is Result.Failure) {
                throw result.exception
            }
        }

        @JvmStatic
        fun toHexString(b: Byte): String {
            val chars = CharArray(2)
            val digits = HexDigits.CHARS
            // The masks keep the high and low nibbles in 0..15 despite sign extension; byte 0x3C
            // gives digits 3 then 12.
            chars[0] = digits[b.toInt() shr 4 and 0xf]
            chars[1] = digits[b.toInt() and 0xf]
            return String(chars)
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun hmacAlgorithmName(hashType: HashAlgorithm): String {
            // The match uses the enum's declaration position, not its name, so reordering
            // HashAlgorithm changes the result. Ordinal 0 and ordinals above 5 throw.
            return when (hashType.ordinal) {
                1 -> "HmacSha1"
                2 -> "HmacSha384"
                3 -> "HmacSha256"
                4 -> "HmacSha512"
                5 -> "HmacSha224"
                else -> throw NoSuchAlgorithmException("hash unsupported for HMAC: $hashType")
            }
        }
    }

    override fun run() {}

    override fun create(): Any {
        // A new map is returned on each call. With no comparator, its keys must be mutually
        // Comparable, or inserts throw ClassCastException.
        return ConcurrentSkipListMap<Any, Any>()
    }
}
