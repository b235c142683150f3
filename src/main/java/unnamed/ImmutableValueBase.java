package unnamed;

/**
 * Base of the values that never change after construction.
 */
public abstract class ImmutableValueBase implements MsgValue {
}
