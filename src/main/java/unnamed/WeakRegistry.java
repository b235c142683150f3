/*
 * Shares one weak-keyed map across the process, synchronized on each call.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakRegistry {
    public static final Map instances = Collections.synchronizedMap(new WeakHashMap());
    
    
}
