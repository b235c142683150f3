/*
 * Declares one accessor that returns the implementer's list of annotations.
 */
package unnamed;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
