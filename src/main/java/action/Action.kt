/*
 * A contract for one parameterless operation, performed by run.
 */
package action

interface Action {
    fun run()
}
