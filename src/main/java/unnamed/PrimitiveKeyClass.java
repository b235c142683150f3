package unnamed;

/**
 * The message authentication primitive.
 */
public interface PrimitiveKeyClass {
}
