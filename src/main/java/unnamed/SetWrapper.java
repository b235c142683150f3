/*
 * The contract for combining a keyset's primitives into one object of getTargetClass.
 */
package unnamed;

/**
 * Turns a keyset's primitives into one primitive of the target class.
 */
public interface SetWrapper {
    Object getPrimitive(KeysetData keyset);

    Class getTargetClass();

    Class getValueClass();
}
