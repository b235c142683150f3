/*
 * In these factory methods an empty input always gives the shared EMPTY, and copyOf returns an
 * existing ImmutableSampleList as it is.
 */
package unnamed;

import java.util.Collection;

/** An unchangeable list, made by builder() or by copying. */
public abstract class ImmutableList extends SampleList {
    public static ImmutableListBuilder builder() {
        return new ImmutableListBuilder();
    }

    public static ImmutableSampleList copyOf(Collection elements) {
        if (elements instanceof ImmutableSampleList) {
            return (ImmutableSampleList) elements;
        }
        return copyOfArray(elements.toArray());
    }

    public static ImmutableSampleList copyOfArray(Object[] elements) {
        // The array is cloned before it is wrapped, so changes to the caller's array never reach
        // the list.
        return elements.length == 0 ? ImmutableSampleList.EMPTY : new ImmutableSampleList(elements.clone(), elements.length);
    }
}
