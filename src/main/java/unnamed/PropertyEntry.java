/*
 * Three public mutable fields with no behaviour; type is an untyped Object.
 */
package unnamed;

/**
 * A named value of a SOAP element; the value is a String, or a {@link SoapMethodInfo} for an
 * element with children.
 */
public class PropertyEntry {
    public String name;
    public Object value;
    public Object type;
}
