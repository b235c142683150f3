/*
 * Fixes an element's namespace and name at construction; both stay final for the object's life.
 */
package unnamed;

/**
 * A SOAP element with its namespace and name: the method call in a request Body, or an element
 * read from a response.
 */
public class MethodRequest extends SoapNode {
    public final String namespace;
    public final String name;

    public MethodRequest(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }
}
