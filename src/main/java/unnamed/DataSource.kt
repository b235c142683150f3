/*
 * Suspends the caller until the loaded value, which may be null, is available.
 */
package unnamed

/**
 * A source that loads one value, suspending until it is ready.
 */
interface DataSource {
    suspend fun load(): Any?
}
