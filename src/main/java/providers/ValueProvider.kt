/*
 * A contract for supplying a value on request, which may be null.
 */
package providers

interface ValueProvider {
    fun get(): Any?
}
