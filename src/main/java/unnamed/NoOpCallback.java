/*
 * A Kotlin one-argument function whose invoke ignores its argument and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A Dart call's completion that nothing waits for.
 */
public final class NoOpCallback implements Function1<Object, Unit> {
    public final int kind;

    public NoOpCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object result) {
        return Unit.INSTANCE;
    }
}
