/*
 * checkCast lets null pass and throws ClassCastException, naming the value's class, for any other
 * value.
 */
package unnamed;

/**
 * The cast check the compiler leaves where an item's type is required.
 */
public final class TypeChecks {

    private TypeChecks() {
    }

    public static void checkCast(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName());
        }
    }
}
