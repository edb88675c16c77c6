/*
 * Supplies random by calling implStorage.get() on every access instead of caching one instance.
 */
package app.random

import java.util.Random

class RandomStorageProvider : RandomProvider() {

    private val implStorage = RandomThreadLocal()

    override val random: Random get() = implStorage.get()
}
