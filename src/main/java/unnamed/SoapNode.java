/*
 * An element holder that keeps its named properties in a Vector in insertion order.
 */
package unnamed;

import java.util.Vector;

/**
 * A SOAP element holding named properties, in the order they are written or read.
 */
public class SoapNode {
    public final Vector<Object> properties = new Vector<>();

    /**
     * Returns the position of the property with the given name, or null when there is none.
     */
    public Integer indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            // A linear scan that returns the first match; each entry must be a PropertyEntry, and
            // a null name throws.
            if (name.equals(((PropertyEntry) properties.elementAt(i)).name)) {
                return i;
            }
        }
        return null;
    }
}
