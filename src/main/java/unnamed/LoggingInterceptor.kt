/*
 * Mirrors Android's log methods. Debug and info go only to the system log. Warnings and errors are
 * also reported to Sentry inside a scope callback, but only after initialize has set the shared
 * enabled flag.
 */
package unnamed

import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryLevel

/**
 * Android's log, which once initialized also reports warnings and errors to Sentry.
 */
object LoggingInterceptor {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
        report(SentryLevel.WARNING, null, tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable) {
        Log.e(tag, msg, t)
        // A throwable that is not an Exception, such as an Error, is wrapped in a new Exception,
        // so Sentry always receives an Exception.
        report(SentryLevel.ERROR, t as? Exception ?: Exception(t), tag, msg)
    }

    /** Turns the Sentry reports on; false when they already were. */
    fun initialize(): Boolean = !Flags.enabled.getAndSet(true)

    private fun report(level: SentryLevel, exception: Exception?, tag: String, msg: String) {
        if (Flags.enabled.get()) {
            Sentry.withScope(SentryScopeCallback(level, exception, tag, msg))
        }
    }
}
