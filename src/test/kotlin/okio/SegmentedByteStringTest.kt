/*
 * Checks that a byte string spread over several arrays reads, compares, hashes and writes like one
 * contiguous ByteString of the same bytes, using eight bytes split three and five. The last test
 * checks that SocketAsyncTimeout closes its socket once the timeout passes, and that exit turns
 * the exception it is given into a SocketTimeoutException.
 */
package okio

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class SegmentedByteStringTest {
    // The example in SegmentedByteString's comment: 3 bytes at 10 in one array, 5 at 0 in another.
    private val bytes = SegmentedByteString(
        arrayOf(ByteArray(10) + "abc".toByteArray(), "defgh".toByteArray()),
        intArrayOf(3, 8, 10, 0))
    private val plain = ByteString("abcdefgh".toByteArray())

    @Test
    fun readsAcrossSegments() {
        assertEquals(8, bytes.size)
        // The directory's first half holds each segment's end offset in the whole string (3 and
        // 8), and the second half holds each segment's start in its array (10 and 0). So byte 2
        // sits in segment 0 at 10 plus 2, and byte 5 sits in segment 1 at 0 plus 5 minus 3.
        assertEquals('c'.code.toByte(), bytes.getByte(2))
        assertEquals('f'.code.toByte(), bytes.getByte(5))
        // Index 8 equals the size and is rejected.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { bytes.getByte(8) }
        assertArrayEquals("abcdefgh".toByteArray(), bytes.toByteArray())
        assertEquals("6162636465666768", bytes.hex())
        assertEquals("YWJjZGVmZ2g=", bytes.base64())
        assertEquals(ByteString(MessageDigest.getInstance("SHA-256").digest("abcdefgh".toByteArray())), bytes.digest("SHA-256"))
    }

    @Test
    fun comparesWithPlainByteStrings() {
        assertTrue(bytes == plain && plain == bytes)
        // The same bytes split as 5 at 0 and 3 at 2, and that split with its last byte changed.
        val resplit = SegmentedByteString(arrayOf("abcde".toByteArray(), "xxfgh".toByteArray()), intArrayOf(5, 8, 0, 2))
        val changed = SegmentedByteString(arrayOf("abcde".toByteArray(), "xxfgX".toByteArray()), intArrayOf(5, 8, 0, 2))
        assertTrue(bytes.equals(bytes))
        // resplit reads five bytes from its first array, then three from index 2 of its second, so
        // equality follows the bytes rather than the split.
        assertTrue(bytes == resplit && resplit == bytes)
        assertFalse(bytes == changed || changed == bytes)
        // Equal byte strings hash alike however they are split.
        assertEquals(plain.hashCode(), bytes.hashCode())
        assertNotEquals(ByteString("abcdefgX".toByteArray()), bytes)
        // rangeEquals compares four bytes from offset 2 with the other array from its own offset,
        // here cdef on both sides. A range running past the end is simply unequal.
        assertTrue(bytes.rangeEquals(2, "xcdef".toByteArray(), 1, 4))
        assertFalse(bytes.rangeEquals(2, "cdeX".toByteArray(), 0, 4))
        assertFalse(bytes.rangeEquals(6, "ghi".toByteArray(), 0, 3))
        // With a count, only that many leading bytes are compared, so the trailing X is never
        // looked at.
        assertTrue(bytes.startsWith(ByteString("abcdX".toByteArray()), 4))
        assertFalse(bytes.startsWith(ByteString("abXd".toByteArray()), 4))
    }

    @Test
    fun writesItsSegmentsIntoABuffer() {
        fun written(byteCount: Int): Pair<Long, String> {
            val buffer = Buffer()
            bytes.write(buffer, byteCount)
            val out = StringBuilder()
            // The buffer's segments form a ring, so the walk stops when it returns to the head.
            var segment = buffer.head!!
            do {
                out.append(String(segment.data, segment.pos, segment.limit - segment.pos))
                segment = segment.next!!
            } while (segment !== buffer.head)
            return buffer.size to out.toString()
        }
        assertEquals(8L to "abcdefgh", written(bytes.size))
        // A prefix that ends inside the second segment counts only the bytes it links.
        assertEquals(5L to "abcde", written(5))
    }

    @Test
    fun socketTimeoutClosesTheSocketAndReportsATimeout() {
        val socket = Socket()
        val timeout = SocketAsyncTimeout(socket)
        timeout.timeout(20, TimeUnit.MILLISECONDS)
        // enter arms the timeout, and the loop waits up to five seconds for it to close the
        // socket.
        timeout.enter()
        val deadline = System.currentTimeMillis() + 5_000
        while (!socket.isClosed && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertTrue(socket.isClosed)
        val cause = IOException("read")
        // After a timeout, exit returns a SocketTimeoutException with the message timeout and the
        // passed exception as its cause.
        val e = timeout.exit(cause)
        assertTrue(e is SocketTimeoutException)
        assertEquals("timeout", e!!.message)
        assertSame(cause, e.cause)
    }
}
