/*
 * listOf wraps the element in an immutable single-element list, so adding to or removing from it
 * throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Kotlin's collection builders.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
