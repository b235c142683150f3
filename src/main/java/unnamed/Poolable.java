package unnamed;

/**
 * An object that is kept in an ObjectPool for reuse once released.
 */
public interface Poolable {
}
