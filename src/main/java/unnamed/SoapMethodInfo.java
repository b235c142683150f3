/*
 * A MethodRequest built from a namespace and a name, both passed straight to its superclass.
 */
package unnamed;

/**
 * The method element of a SOAP Body.
 */
public class SoapMethodInfo extends MethodRequest {

    public SoapMethodInfo(String namespace, String name) {
        super(namespace, name);
    }
}
