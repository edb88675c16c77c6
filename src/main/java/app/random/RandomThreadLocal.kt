/*
 * Keeps java.util.Random instances confined to the thread that requested them.
 */
package app.random

import java.util.Random

/**
 * One generator per thread, made on the thread's first get.
 */
class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
