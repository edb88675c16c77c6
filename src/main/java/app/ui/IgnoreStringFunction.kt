/*
 * Shared no-op string callback that discards any value it receives.
 */
package app.ui

internal object IgnoreStringFunction : (String) -> Unit {
    override fun invoke(value: String) {
    }
}
