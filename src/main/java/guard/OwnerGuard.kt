/*
 * A central precondition check for owner references, callable statically from Java.
 */
package guard

object OwnerGuard {
    /**
     * Throws NullPointerException when the owner is missing.
     */
    @JvmStatic
    fun check(owner: Any?) {
        if (owner == null) throw NullPointerException("owner")
    }
}
