/*
 * A factory contract for producing an object typed only as Any.
 */
package factory

interface ObjectFactory {
    fun create(): Any
}
