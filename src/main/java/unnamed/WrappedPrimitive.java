/*
 * Stores one KeysetData, fixed at construction, as a PrimitiveKeyClass.
 */
package unnamed;

/**
 * The keyset-level MAC: the checked keyset behind one primitive.
 */
public final class WrappedPrimitive implements PrimitiveKeyClass {
    public final KeysetData keyset;

    public WrappedPrimitive(KeysetData keyset) {
        this.keyset = keyset;
    }
}
