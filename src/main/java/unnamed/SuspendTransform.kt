package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Each member wraps a single call as a suspending function value of the required shape.
 */
object SuspendTransform {
    // Flow error handler: ignores the collector and the error, then runs the handler's suspending step
    fun catchHandler(handler: FlowErrorHandler): suspend FlowCollector<*>.(Throwable) -> Unit = {
        handler.handleError()
    }

    // Loads from the source and returns its result; the boolean argument is not used
    val loader: suspend (DataSource, Boolean) -> Any? = { source, _ -> source.load() }
}
