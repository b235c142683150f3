/*
 * A field-less serializable value with one shared instance.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyState implements Serializable {
    public static final EmptyState INSTANCE = new EmptyState();
}
