/*
 * NULL_VALUE is a null constant, and the static block creates objects that it discards.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class SharedCaches {
    public static final Object NULL_VALUE = null;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }
}
