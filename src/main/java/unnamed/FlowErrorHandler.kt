/*
 * A single suspending callback, so it must be called from a coroutine or from another suspend
 * function.
 */
package unnamed

/**
 * The suspending step that a flow runs when it fails.
 */
interface FlowErrorHandler {
    suspend fun handleError()
}
