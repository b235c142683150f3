/*
 * A process-wide flag, starting false, shared by all callers through one atomic boolean.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether Sentry has been initialized in this process; claimed by the first plugin attachment.
 */
object SentryManager {
    val initialized = AtomicBoolean(false)
}
