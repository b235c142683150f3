/*
 * The properties map is kept as passed, not copied, so later changes to the caller's map show
 * through.
 */
package unnamed;

import java.util.Map;

/**
 * Names a field of an encoded value, with its annotations keyed by annotation type.
 */
public final class FieldSpec {
    public final String name;
    public final Map<Class, Object> properties;

    public FieldSpec(String name, Map<Class, Object> properties) {
        this.name = name;
        this.properties = properties;
    }
}
