/*
 * A callback that throws NullPointerException every time it is invoked.
 */
package app.stub

import app.callback.VoidCallback

class ThrowingLambda : VoidCallback {
    override fun invoke() {
        throw NullPointerException()
    }
}
