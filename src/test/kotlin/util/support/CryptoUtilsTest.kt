/*
 * Checks the CryptoUtils companion helpers against published test vectors and their edge cases,
 * and checks two map factories. The tests run under Robolectric so that android.net.Uri works on
 * the JVM. Every vector is written in hex and goes through hexDecode, so a fault in hexDecode
 * shows up in several tests at once, and hexRoundTripsAndRejectsBadInput tests it on its own. The
 * tests share no state and can run in any order.
 */
package util.support

import android.net.Uri
import app.integrity.NaverLoginUtil
import crypto.HashAlgorithm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.Closeable
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import util.support.CryptoUtils.Companion as C

@RunWith(RobolectricTestRunner::class)
class CryptoUtilsTest {
    /**
     * Colons and spaces are stripped first, so vectors written in groups decode as one hex run.
     */
    private fun hex(s: String) = C.hexDecode(s.replace(":", "").replace(" ", ""))

    @Test
    fun poly1305GivesTheRfc8439Tag() {
        // RFC 8439 section 2.5.2
        val key = hex("85:d6:be:78:57:55:6d:33:7f:44:52:fe:42:d5:06:a8:01:03:80:8a:fb:0d:b2:fd:4a:bf:f6:af:41:49:f5:1b")
        val tag = C.poly1305Mac(key, "Cryptographic Forum Research Group".toByteArray())
        assertEquals("a8061dc1305136c6c22b8baf0c0127a9", C.hexEncode(tag))
        // With an empty message the accumulator stays zero, so the tag is just the key's second
        // half, s.
        assertArrayEquals(key.copyOfRange(16, 32), C.poly1305Mac(key, ByteArray(0)))
        // A key one byte short of 32 must throw.
        assertThrows(IllegalArgumentException::class.java) { C.poly1305Mac(ByteArray(31), ByteArray(1)) }
    }

    @Test
    fun doubleBlockGivesTheRfc4493Subkeys() {
        // RFC 4493 section 4: L = AES-128(K, 0), K1 = double(L), K2 = double(K1)
        val k1 = C.doubleBlock(hex("7df76b0c 1ab899b3 3e42f047 b91b546f"))
        // L starts with 0x7d, whose top bit is clear, so K1 is L shifted left one bit with no XOR:
        // 0x7d becomes 0xfa, plus the carry from 0xf7, giving 0xfb.
        assertEquals("fbeed618357133667c85e08f7236a8de", C.hexEncode(k1))
        // K1 starts with 0xfb, whose top bit is set, so 0x87 is XORed into the shifted last byte:
        // 0xde becomes 0xbc, then 0x3b.
        assertEquals("f7ddac306ae266ccf90bc11ee46d513b", C.hexEncode(C.doubleBlock(k1)))
        assertThrows(IllegalArgumentException::class.java) { C.doubleBlock(ByteArray(15)) }
    }

    @Test
    fun hexRoundTripsAndRejectsBadInput() {
        // Input case does not matter, and ff decodes to the signed byte -1.
        assertArrayEquals(byteArrayOf(0x0a, -1), C.hexDecode("0aFf"))
        // hexEncode always writes lower case, so the round trip does not keep the input's case.
        assertEquals("0aff", C.hexEncode(C.hexDecode("0aFf")))
        assertEquals("3c", C.toHexString(0x3c))
        // -1 gives ff rather than ffffffff, so only the low byte is printed.
        assertEquals("ff", C.toHexString(-1))
        // Both an odd length and a non-hex digit throw.
        assertThrows(IllegalArgumentException::class.java) { C.hexDecode("abc") }
        assertThrows(IllegalArgumentException::class.java) { C.hexDecode("zz") }
    }

    @Test
    fun hmacNamesFollowTheHashAlgorithm() {
        // drop(1) skips the first constant; the rest must map in declaration order, which is not
        // sorted by digest size.
        assertEquals(
            listOf("HmacSha1", "HmacSha384", "HmacSha256", "HmacSha512", "HmacSha224"),
            HashAlgorithm.values().drop(1).map { C.hmacAlgorithmName(it) })
        // UNKNOWN_HASH has no HMAC name and throws rather than giving a fallback.
        assertThrows(NoSuchAlgorithmException::class.java) { C.hmacAlgorithmName(HashAlgorithm.UNKNOWN_HASH) }
    }

    @Test
    fun boundsChecks() {
        // The radix bounds 2 and 36 are both inclusive.
        C.checkRadix(2)
        C.checkRadix(36)
        assertThrows(IllegalArgumentException::class.java) { C.checkRadix(37) }
        // Offset 2 plus count 8 ends exactly at size 10 and passes; 3 plus 8 is 11 and throws, as
        // does a negative offset.
        C.checkOffsetAndCount(10, 2, 8)
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { C.checkOffsetAndCount(10, 3, 8) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { C.checkOffsetAndCount(10, -1, 1) }
        // The first call compares "abc" at offset 1 of xabc with "abc" at offset 0 of abcd; with
        // offsets 0 and 0 it compares "xab" with "abc".
        assertTrue(C.rangeEquals(1, 0, 3, "xabc".toByteArray(), "abcd".toByteArray()))
        assertFalse(C.rangeEquals(0, 0, 3, "xabc".toByteArray(), "abcd".toByteArray()))
    }

    @Test
    fun mapsAreSizedAndMadeNew() {
        // 12 gives 12 / 0.75 + 1 = 17, room for 12 entries at the default load factor; 2 gives 3,
        // a negative passes through unchanged, and 2^30 caps at Int.MAX_VALUE.
        assertEquals(17, C.mapCapacity(12))
        assertEquals(3, C.mapCapacity(2))
        assertEquals(-1, C.mapCapacity(-1))
        assertEquals(Int.MAX_VALUE, C.mapCapacity(1 shl 30))
        val utils = CryptoUtils()
        // Each call builds a fresh map, so callers never share entries through it.
        assertTrue(utils.create() is ConcurrentSkipListMap<*, *>)
        assertNotSame(utils.create(), utils.create())
        val login = NaverLoginUtil()
        assertTrue(login.createMap() is ConcurrentHashMap<*, *>)
        assertNotSame(login.createMap(), login.createMap())
    }

    @Test
    fun failuresAndClosingKeepTheOriginalException() {
        val cause = IllegalStateException("first")
        val closeError = IOException("close")
        // With a pending cause, the close error is added to cause.suppressed and not thrown; with
        // null it is thrown.
        C.closeFinally(Closeable { throw closeError }, cause)
        assertSame(closeError, cause.suppressed.single())
        assertThrows(IOException::class.java) { C.closeFinally(Closeable { throw closeError }, null) }

        // createFailure wraps the exception, and throwOnFailure rethrows that same instance; any
        // other value, such as a plain string, passes through.
        assertSame(cause, assertThrows(IllegalStateException::class.java) { C.throwOnFailure(C.createFailure(cause)) })
        C.throwOnFailure("a value")
    }

    @Test
    fun charactersAndUris() {
        assertTrue(C.charEquals('a', 'A', true))
        assertFalse(C.charEquals('a', 'A', false))
        // U+00A0 counts as whitespace, which Java's Character.isWhitespace does not.
        assertTrue(C.isWhitespace('\u00a0'))
        assertFalse(C.isWhitespace('a'))
        // Only the media authority matches; another content authority, or null, gives false
        // instead of throwing.
        assertTrue(C.isMediaStoreUri(Uri.parse("content://media/external/images/1")))
        assertFalse(C.isMediaStoreUri(Uri.parse("content://downloads/1")))
        assertFalse(C.isMediaStoreUri(null))
    }
}
