/*
 * Enforces a timeout on a socket. When the AsyncTimeout watchdog fires, timedOut closes the socket
 * so any blocked read or write fails. newTimeoutException supplies the SocketTimeoutException that
 * the expired operation reports.
 */
package okio

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

class SocketAsyncTimeout(
    private val socket: Socket
) : AsyncTimeout() {

    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (ae: AssertionError) {
            // An AssertionError is logged only when it is Android's getsockname failure; any other
            // AssertionError is rethrown.
            if (!isAndroidGetsocknameError(ae)) throw ae
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", ae)
        }
    }

    override fun newTimeoutException(cause: IOException?): IOException {
        // The message is always "timeout"; any underlying IOException is attached as the cause.
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

}
