/*
 * Returns the calling thread's ThreadLocalRandom on each read, so it should not be passed to other
 * threads.
 */
package app.random.impl

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {

    override val random: Random get() = ThreadLocalRandom.current()
}
