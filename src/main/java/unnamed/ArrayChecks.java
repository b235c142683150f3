/*
 * Checks the first count elements of an array for null and returns the same array, throwing
 * NullPointerException with the first null index.
 */
package unnamed;

/**
 * Rejects null elements before they join a collection.
 */
public final class ArrayChecks {

    private ArrayChecks() {
    }

    public static Object[] checkElementsNotNull(int count, Object[] array) {
        for (int i = 0; i < count; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }
}
