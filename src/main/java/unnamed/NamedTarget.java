/*
 * Passes a context and a name straight to AbstractNamedTarget and adds nothing.
 */
package unnamed;

public final class NamedTarget extends AbstractNamedTarget {
    public NamedTarget(TargetContext context, String name) {
        super(context, name);
    }
}
