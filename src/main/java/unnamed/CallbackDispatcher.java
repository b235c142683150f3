package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs each request on the executor and forwards its cancellation, failure or result to
 * resultHandler.
 */
public final class CallbackDispatcher implements Dispatcher, CancelListener, ErrorListener, SuccessListener {
    public final int mode;
    public final Executor executor;
    public final TaskSource taskSource;
    public final ResultHandler resultHandler;

    public CallbackDispatcher(
            final Executor executor,
            final TaskSource taskSource,
            final ResultHandler resultHandler,
            int mode) {
        this.mode = mode;
        this.executor = executor;
        this.taskSource = taskSource;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void dispatch(final ResultHandler request) {
        // Mode 0 creates the runnable with 11, and any other mode with 12. The runnable receives
        // this dispatcher so its outcome callbacks reach resultHandler.
        switch (this.mode) {
            case 0:
                executor.execute(
                        new CancellableCallbackRunnable(
                                11,
                                this,
                                request));
                break;
            default: executor.execute(
                    new CancellableCallbackRunnable(
                            12,
                            this,
                            request));
        }
    }

    @Override
    public void onCanceled() {
        resultHandler.setCanceled();
    }

    @Override
    public void onFailure(final Exception exception) {
        resultHandler.setException(exception);
    }

    @Override
    public void onSuccess(final Object object) {
        resultHandler.setResult(object);
    }
}
