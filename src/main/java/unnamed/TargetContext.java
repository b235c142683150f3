package unnamed;

/**
 * The context that named targets belong to.
 */
public interface TargetContext {
}
