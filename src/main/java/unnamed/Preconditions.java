/*
 * Static forwarders to kotlin.jvm.internal.Intrinsics, so the checks throw Kotlin's own
 * exceptions; the private constructor prevents instances.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's runtime checks as the compiled Kotlin code calls them, handed on to kotlin-stdlib.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void throwUninitializedProperty(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    /** Kotlin's string template: the prefix, then the value. */
    public static String concat(String value, String prefix) {
        return prefix + value;
    }
}
