// Stand-in for okio's Segment: a slice data[pos until limit] in a circular doubly linked list.
package okio

/**
 * Lacks okio's pop, split, compact and writeTo.
 */
class Segment(
    val data: ByteArray,
    var pos: Int,
    var limit: Int,
    var shared: Boolean,
    var owner: Boolean
) {
    var next: Segment? = null
    var prev: Segment? = null

    /** Inserts segment after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }
}
