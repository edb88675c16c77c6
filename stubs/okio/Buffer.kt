// Stand-in for okio's Buffer: a circular list of segments and its byte count, the members
// ByteString.write fills.
package okio

/**
 * Fields only, unlike okio's full Buffer.
 */
class Buffer {
    var head: Segment? = null
    var size: Long = 0L
}
