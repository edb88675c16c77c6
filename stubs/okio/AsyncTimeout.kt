// Stand-in for okio's AsyncTimeout: between enter() and exit() a watchdog thread calls timedOut()
// once the timeout has passed; exit then reports it through newTimeoutException.
package okio

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

open class AsyncTimeout {
    private var timeoutNanos = 0L
    private var pending: ScheduledFuture<*>? = null
    @Volatile private var fired = false

    fun timeout(timeout: Long, unit: TimeUnit): AsyncTimeout {
        timeoutNanos = unit.toNanos(timeout)
        return this
    }

    /**
     * Entering twice here just schedules again, where okio throws on an unbalanced enter/exit.
     */
    fun enter() {
        fired = false
        if (timeoutNanos > 0L) {
            pending = watchdog.schedule({
                fired = true
                timedOut()
            }, timeoutNanos, TimeUnit.NANOSECONDS)
        }
    }

    /** Ends the watch; cause comes back as is, or as the timeout exception if the timeout fired. */
    fun exit(cause: IOException?): IOException? {
        pending?.cancel(false)
        pending = null
        return if (fired) newTimeoutException(cause) else cause
    }

    protected open fun timedOut() {}

    protected open fun newTimeoutException(cause: IOException?): IOException {
        val e = InterruptedIOException("timeout")
        if (cause != null) e.initCause(cause)
        return e
    }

    companion object {
        val logger: Logger = Logger.getLogger(AsyncTimeout::class.java.name)

        private val watchdog = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "Okio Watchdog").apply { isDaemon = true }
        }
    }
}
