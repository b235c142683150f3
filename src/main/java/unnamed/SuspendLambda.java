/*
 * Base for suspend lambdas that stores the Kotlin arity. When no completion continuation is
 * attached, it renders its text through LambdaToString rather than the continuation's own
 * toString.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class SuspendLambda extends ContinuationImpl implements ArityFunction {
    private final int arity;

    public SuspendLambda(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String text;
        if (this.getCompletion() == null) {
            text = LambdaToString.render(this);
        } else {
            text = super.toString();
        }

        return text;
    }
}
