/*
 * A callback that throws NullPointerException every time it is invoked.
 */
package app.stub

import app.callback.VoidCallback

class ThrowingCallback : VoidCallback {
    override fun invoke() {
        throw NullPointerException()
    }
}
