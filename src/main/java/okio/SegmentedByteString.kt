/*
 * Presents bytes spread across several arrays as one ByteString without joining them. directory
 * holds two halves of segments.size entries each: the first gives each segment's cumulative end
 * offset in the whole string, and the second gives where that segment's bytes begin inside its
 * array. Most operations walk the segments in order using both halves. base64, hex, toString,
 * lowercasing and serialization first copy everything into one array and hand it to a plain
 * ByteString.
 */
package okio

import java.security.MessageDigest
import util.support.CryptoUtils

/**
 * The superclass receives empty data, so every override must read from segments and directory
 * instead.
 */
class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    override fun base64(): String = ByteString(toByteArray()).base64()

    override fun equals(other: Any?): Boolean {
        when {
            other === this -> return true
            // Any ByteString of the same size with the same bytes is equal, whatever its internal
            // layout.
            other is ByteString -> return other.size == size && this.startsWith(other, size)
            else -> return false
        }
    }

    override fun hashCode(): Int {
        // hash caches the result, with 0 meaning not yet computed. Content whose hash is 0 is
        // therefore recomputed on each call.
        var result = hash
        if (result != 0) return result

        result = 1
        val segmentsCount = segments.size
        var s = 0
        var pos = 0
        while (s < segmentsCount) {
            // The start inside the array comes from the second half of directory; the length is
            // this segment's end offset minus the previous one.
            val segmentPos = directory[segmentsCount + s]
            val nextSegmentOffset = directory[s]
            val segmentSize = nextSegmentOffset - pos
            val segment = segments[s]

            var i = segmentPos
            val limit = segmentPos + segmentSize
            while (i < limit) {
                result = 31 * result + segment[i]
                i++
            }

            pos += segmentSize
            s++
        }
        hash = result
        return result
    }

    override fun hex(): String = ByteString(toByteArray()).hex()

    override val size: Int
        get() = directory[segments.size - 1]

    override fun internalArray(): ByteArray = toByteArray()

    override fun getByte(pos: Int): Byte {
        // With segments of 3 bytes starting at index 2 and 5 bytes starting at 0, directory is [3,
        // 8, 2, 0] and size is 8. getByte(4) then lands in segment 1, with offset 3 and start 0,
        // and reads segments[1][1].
        CryptoUtils.checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1)
        val segment = segmentIndex(this, pos)
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int
    ): Boolean {
        // An out-of-range request on either side returns false rather than throwing.
        if (offset < 0 || offset > size - byteCount
            || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        val end = offset + byteCount
        val beginningSegment = segmentIndex(this, offset)

        var pos = offset
        var otherPos = otherOffset
        var s = beginningSegment
        while (pos < end) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            // Each step compares up to the end of the current segment or the end of the range,
            // whichever is first.
            val toCopy = minOf(end, segmentOffset + segmentSize) - pos
            val segment = segments[s]
            if (!CryptoUtils.rangeEquals(pos - segmentOffset + segmentPos, otherPos, toCopy, segment, other)) {
                return false
            }

            otherPos += toCopy
            pos += toCopy
            s++
        }

        return true
    }

    override fun startsWith(other: ByteString, byteCount: Int): Boolean {
        // A byteCount larger than this string's size returns false.
        if (size - byteCount < 0) return false
        val end = byteCount
        val beginningSegment = segmentIndex(this, 0)

        var pos = 0
        var otherPos = 0
        var s = beginningSegment
        while (pos < end) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            val toCopy = minOf(end, segmentOffset + segmentSize) - pos
            if (!other.rangeEquals(otherPos, segments[s], pos - segmentOffset + segmentPos, toCopy)) {
                return false
            }

            otherPos += toCopy
            pos += toCopy
            s++
        }

        return true
    }

    override fun toAsciiLowercase(): ByteString = ByteString(toByteArray()).toAsciiLowercase()

    override fun write(buffer: Buffer, byteCount: Int) {
        val end = byteCount
        val beginningSegment = segmentIndex(this, 0)

        var pos = 0
        var s = beginningSegment
        while (pos < end) {
            val segmentOffset = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]

            val toCopy = minOf(end, segmentOffset + segmentSize) - pos
            val segStart = pos - segmentOffset + segmentPos
            // Each piece becomes a Segment that is shared and not owned, pointing into the
            // existing array. The buffer thus takes the bytes without copying and leaves the array
            // unmodified.
            val segment = Segment(segments[s], segStart, segStart + toCopy,
                    shared = true, owner = false)

            // The buffer's segments form a circular list. An empty buffer gets this segment linked
            // to itself; otherwise it is pushed after the current tail.
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment
                buffer.head = segment
            } else {
                buffer.head!!.prev!!.push(segment)
            }

            pos += toCopy
            s++
        }
        // The buffer size grows once, by the full byteCount, after all pieces are linked.
        buffer.size += end.toLong()
    }

    override fun toByteArray(): ByteArray {
        val result = ByteArray(size)
        val segmentsCount = segments.size

        var s = 0
        var pos = 0
        var limit = 0
        while (s < segmentsCount) {
            val segmentPos = directory[segmentsCount + s]
            val nextSegmentOffset = directory[s]

            // pos holds the previous segment's end offset, so the difference is this segment's
            // length; limit is where it lands in result.
            val segmentSize = nextSegmentOffset - pos
            val segment = segments[s]

            segment.copyInto(
                    result, limit, segmentPos, segmentPos + segmentSize)
            pos += segmentSize
            limit += segmentSize
            s++
        }
        return result
    }

    override fun toString() = ByteString(toByteArray()).toString()

    /**
     * Java serialization writes a plain ByteString in place of this object, so segments and
     * directory are never serialized.
     */
    private fun writeReplace(): Any = ByteString(toByteArray())

    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        val segmentsCount = segments.size
        var pos = 0
        var s = 0
        while (s < segmentsCount) {
            val segmentPos = directory[segmentsCount + s]
            val nextSegmentOffset = directory[s]
            // Each segment is fed as one slice, so the digest matches that of the joined bytes
            // without copying them.
            messageDigest.update(segments[s], segmentPos, nextSegmentOffset - pos)
            pos = nextSegmentOffset
            s++
        }
        return ByteString(messageDigest.digest())
    }

}
