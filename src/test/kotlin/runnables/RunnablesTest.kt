/*
 * Runs each small Runnable and task directly on the test thread and checks its one effect: where
 * TaskRunnable puts a provider or its value, the toast it shows, the initializer ActionRunnable
 * starts, and the callback DialogOrErrorTask calls. It also checks how the suppressors and random
 * providers behave.
 */
package runnables

import app.actions.DialogOrErrorTask
import app.random.impl.ThreadLocalRandomProvider
import app.suppress.ThrowableSuppressor
import app.suppress.android.AndroidThrowableSuppressor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import providers.ValueProvider
import startup.Initializer
import java.util.concurrent.ThreadLocalRandom

@RunWith(RobolectricTestRunner::class)
class RunnablesTest {
    @Test
    fun taskRunnableQueuesProvidersUntilResolvedAndToasts() {
        val holder = SetHolder()
        val provider = object : ValueProvider {
            override fun get() = "value"
        }
        // While resolved is unset, the provider itself is queued in pending. Once resolved is a
        // set, a new run stores the provider's value there instead.
        TaskRunnable(0, holder, provider).run()
        assertEquals(setOf<Any?>(provider), holder.pending)
        holder.resolved = mutableSetOf()
        TaskRunnable(0, holder, provider).run()
        assertEquals(setOf<Any?>("value"), holder.resolved)

        // Given a context and text instead, the run shows the text as a toast.
        TaskRunnable(1, RuntimeEnvironment.getApplication(), "저장했습니다").run()
        assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun actionRunnableStartsTheEntrysInitializer() {
        var started = false
        val initializer = object : Initializer {
            override fun initialize() {
                started = true
            }
        }
        // The map only serves to make a single entry, and the initializer started is that entry's
        // key.
        ActionRunnable(0, mapOf(initializer to 1).entries.single(), Unit).run()
        assertTrue(started)
    }

    @Test
    fun dialogOrErrorTaskHandsTheThrowableOn() {
        val error = IllegalStateException("failed")
        var got: Pair<Any?, Throwable?>? = null
        val callback: (Any?, Throwable?) -> Unit = { result, t -> got = result to t }
        // With null as the first argument, the callback gets a null result and the very throwable
        // passed in.
        DialogOrErrorTask(null, callback, error, 1).run()
        assertNull(got!!.first)
        assertSame(error, got!!.second)
    }

    @Test
    fun suppressorsAttachAndRandomSourcesWork() {
        val cause = IllegalStateException("cause")
        val first = RuntimeException("a")
        val second = RuntimeException("b")
        AndroidThrowableSuppressor().addSuppressed(cause, first)
        ThrowableSuppressor().addSuppressed(cause, second)
        // Both suppressors add to the same cause, in call order.
        assertEquals(listOf(first, second), cause.suppressed.toList())

        assertTrue(ThrowableSuppressor().createDelegate().random.nextInt(10) in 0 until 10)
        // ThreadLocalRandom.current returns one shared instance, so the provider's random is that
        // same object.
        assertSame(ThreadLocalRandom.current(), ThreadLocalRandomProvider().random)
    }
}
