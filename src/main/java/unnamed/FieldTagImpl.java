/*
 * Implements the annotation interface by hand so a tag can be built without a declared annotation;
 * annotationType reports FieldTag, so lookups by type match.
 */
package unnamed;

import java.lang.annotation.Annotation;

/**
 * A FieldTag made at run time for a field spec.
 */
public final class FieldTagImpl implements FieldTag {
    public final int tag;

    public FieldTagImpl(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return FieldTag.class;
    }
}
