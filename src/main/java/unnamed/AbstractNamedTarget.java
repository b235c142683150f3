/*
 * Both fields are set once in the constructor and are public and final; neither is checked for
 * null.
 */
package unnamed;

/**
 * A target known by name within its context.
 */
public abstract class AbstractNamedTarget {
    public final TargetContext context;
    public final String name;

    public AbstractNamedTarget(TargetContext context, String name) {
        this.context = context;
        this.name = name;
    }
}
