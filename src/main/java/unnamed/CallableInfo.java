package unnamed;

/**
 * A callable: a function or a property.
 */
public interface CallableInfo extends Annotated {
}
