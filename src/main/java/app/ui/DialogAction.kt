/*
 * A stateless no-op callback, shared through its companion instance.
 */
package app.ui

/**
 * Does nothing: the dialog closes itself when its button is pressed.
 */
class DialogAction : () -> Unit {
    override fun invoke() {
    }

    companion object {
        val instance = DialogAction()
    }
}
