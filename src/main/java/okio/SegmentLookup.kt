/*
 * Segment lookup for segmented byte strings, and a test for one Android socket error.
 */
package okio

import java.util.Arrays

/**
 * The index of the segment holding pos: a binary search for pos + 1 over the cumulative end
 * offsets in the first half of directory. With directory [3, 8, 10, 0], pos 2 is in segment 0
 * and pos 3 in segment 1.
 */
internal fun segmentIndex(byteString: SegmentedByteString, pos: Int): Int {
    // Searching for pos + 1 sends a position equal to an end offset to the next segment. For
    // example, pos 9 finds 10 at index 2.
    val i = Arrays.binarySearch(byteString.directory, 0, byteString.segments.size, pos + 1)
    return if (i >= 0) i else i.inv()
}

/**
 * Some Android releases throw AssertionError "getsockname failed" from Socket.close instead of an
 * IOException.
 */
internal fun isAndroidGetsocknameError(e: AssertionError): Boolean =
    e.cause != null && e.message?.contains("getsockname failed") == true
