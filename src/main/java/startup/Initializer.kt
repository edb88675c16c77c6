/*
 * A contract for setup work, performed when initialize is called.
 */
package startup

interface Initializer {
    fun initialize()
}
