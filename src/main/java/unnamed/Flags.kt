/*
 * A single process-wide AtomicBoolean that starts false; @JvmField exposes it to Java as a static
 * field.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The logging switch: on once LoggingInterceptor is initialized, when warnings and errors also go
 * to Sentry.
 */
object Flags {
    @JvmField
    val enabled = AtomicBoolean(false)
}
