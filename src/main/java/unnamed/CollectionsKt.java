/*
 * Static list helpers: listOf wraps a non-empty array through ArrayUtils.asList and returns
 * EmptyList.INSTANCE for zero elements, getLastIndex is size minus one (so -1 for an empty list),
 * and throwIndexOverflow always throws ArithmeticException.
 */
package unnamed;

import java.util.List;

public abstract class CollectionsKt extends AbstractCollection {
    public static List listOf(Object... elements) {
        Preconditions.checkNotNullParameter(elements, "elements");
        return elements.length > 0 ? ArrayUtils.asList(elements) : EmptyList.INSTANCE;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static int getLastIndex(List list) {
        Preconditions.checkNotNullParameter(list, "<this>");
        return list.size() - 1;
    }

}
