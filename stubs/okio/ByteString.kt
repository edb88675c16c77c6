// Stand-in for okio's ByteString (no served okio has the open members SegmentedByteString
// overrides): an immutable run of bytes, with only the members this project calls or overrides.
package okio

import java.io.Serializable
import java.security.MessageDigest
import java.util.Base64

open class ByteString(internal val data: ByteArray) : Serializable {
    @Transient internal var hash: Int = 0

    open val size: Int
        get() = data.size

    open fun getByte(pos: Int): Byte = data[pos]

    open fun internalArray(): ByteArray = data

    open fun toByteArray(): ByteArray = data.copyOf()

    open fun base64(): String = Base64.getEncoder().encodeToString(data)

    open fun hex(): String = data.joinToString("") { "%02x".format(it.toInt() and 0xff) }

    open fun toAsciiLowercase(): ByteString =
        ByteString(ByteArray(data.size) { i -> data[i].let { if (it in 'A'.code..'Z'.code) (it + 32).toByte() else it } })

    open fun digest(algorithm: String): ByteString = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount &&
            otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            (0 until byteCount).all { data[offset + it] == other[otherOffset + it] }

    /** Whether the first byteCount bytes of this and other are the same. */
    open fun startsWith(other: ByteString, byteCount: Int): Boolean =
        other.rangeEquals(0, data, 0, byteCount)

    /** Appends the first byteCount bytes to buffer, as one segment sharing this array. */
    open fun write(buffer: Buffer, byteCount: Int) {
        // okio's own ByteString copies the bytes into the buffer's segments instead of sharing the
        // array.
        val segment = Segment(data, 0, byteCount, shared = true, owner = false)
        val head = buffer.head
        if (head == null) {
            segment.prev = segment
            segment.next = segment
            buffer.head = segment
        } else {
            head.prev!!.push(segment)
        }
        buffer.size += byteCount.toLong()
    }

    override fun equals(other: Any?): Boolean =
        other === this || other is ByteString && other.size == size && other.rangeEquals(0, data, 0, size)

    override fun hashCode(): Int {
        if (hash == 0) hash = data.contentHashCode()
        return hash
    }

    /**
     * This stub always prints hex; okio prints [size=0] for an empty value, text for readable
     * UTF-8, and cuts long values short.
     */
    override fun toString(): String = "[size=$size hex=${hex()}]"

    companion object {
        @JvmField
        val EMPTY = ByteString(ByteArray(0))
    }
}
