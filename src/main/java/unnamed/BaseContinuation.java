package unnamed;

/**
 * A compiled suspend function's state machine; completion is resumed when it finishes.
 */
public abstract class BaseContinuation implements Continuation {
    private final Continuation completion;

    public BaseContinuation(Continuation completion) {
        this.completion = completion;
    }

    public Continuation getCompletion() {
        return completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
