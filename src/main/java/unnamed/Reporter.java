/*
 * Reports either a single Serializable value or a named event with a map of attributes.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public interface Reporter {
    void report(Serializable value);

    void reportEvent(String name, HashMap attributes);
}
