/*
 * A reflected observer method together with its call style code.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * An observer method and how it is called: 0 with no argument, 1 with the owner, 2 with the owner
 * and the event.
 */
public class Subscriber {
    public final int callType;
    public final Method method;

    public Subscriber(int callType, Method method) {
        this.callType = callType;
        this.method = method;
        // Done once at construction so later calls can reach non-public methods.
        method.setAccessible(true);
    }
}
