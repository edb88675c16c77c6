package app.stub

import v4.VoidCallback

class ThrowingCallback : VoidCallback {
    /**
     * Every invocation throws NullPointerException; it never returns normally.
     */
    override fun invoke() {
        throw NullPointerException()
    }
}
