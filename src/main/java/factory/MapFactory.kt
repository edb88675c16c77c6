/*
 * A factory contract for producing a map, returned typed only as Any.
 */
package factory

interface MapFactory {
    fun createMap(): Any
}
