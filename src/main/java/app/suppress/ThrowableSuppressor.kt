/*
 * Adds one throwable to another as suppressed through a reflectively found
 * Throwable.addSuppressed, doing nothing when that method is absent, and offers an overridable
 * RandomSource factory.
 */
package app.suppress

import app.random.RandomSource
import app.random.RandomStorageProvider
import java.lang.reflect.Method

open class ThrowableSuppressor {

    object MethodHolder {
        /**
         * Resolved once, when MethodHolder is first used; null on runtimes whose Throwable has no
         * such method.
         */
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" &&
                    it.parameterTypes.size == 1 &&
                    it.parameterTypes[0] == Throwable::class.java
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        MethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createDelegate(): RandomSource {
        return RandomStorageProvider()
    }
}
