/*
 * size is final and always forwards to getSize, so subclasses give their count there and their
 * elements through get.
 */
package unnamed;

import java.util.AbstractList;

/**
 * A read-only list whose size comes from getSize.
 */
public abstract class AbstractListBase extends AbstractList {
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
