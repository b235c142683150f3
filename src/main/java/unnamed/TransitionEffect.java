/*
 * The constructor registers the new effect in its operation's effects list, so creating one
 * attaches it. Info keeps only the operation.
 */
package unnamed;

/**
 * An animation of one operation's view.
 */
public class TransitionEffect {
    public final Info info;

    public TransitionEffect(Operation operation) {
        this.info = new Info(operation);
        operation.effects.add(this);
    }

    public static final class Info {
        public final Object operation;

        Info(Operation operation) {
            this.operation = operation;
        }
    }
}
