/*
 * An immutable pair of name and value; neither is checked for null.
 */
package unnamed;

/**
 * One HTTP header line.
 */
public class HttpHeader {
    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
