/*
 * Runtime retention lets the tag be read through reflection while a value is encoded.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The protobuf tag number of an encoded field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldTag {
    int tag();
}
