/*
 * singletonMap returns a mutable HashMap that callers can extend; unmodifiableCopy copies it
 * first, so later changes to the source don't show through the returned view.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the annotation maps of field specs.
 */
public final class AnnotationMaps {
    public static HashMap singletonMap(Class type, Object annotation) {
        HashMap map = new HashMap();
        map.put(type, annotation);
        return map;
    }

    public static Map unmodifiableCopy(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
