/*
 * A single shared constant, Object.class, for reads that accept any type.
 */
package unnamed;

/**
 * The expected type passed when a SOAP element is read: any object.
 */
public final class ElementTypes {
    public static final Class<Object> OBJECT_TYPE = Object.class;
}
