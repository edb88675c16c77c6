/*
 * pending keeps insertion order and drops duplicates; resolved starts null.
 */
package runnables

/**
 * Until resolved is set, TaskRunnable queues providers in pending.
 */
class SetHolder {
    var resolved: MutableSet<Any?>? = null
    val pending: MutableSet<Any?> = LinkedHashSet()
}
