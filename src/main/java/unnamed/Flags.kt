package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The logging switch as the Java callers read it: on once LoggingInterceptor is initialized, when
 * warnings and errors also go to Sentry. Both names are the same flag.
 */
object Flags {
    @JvmField
    val enabled = AtomicBoolean(false)

    @JvmField
    val flag = enabled
}
