/*
 * A plain holder for a fault's code, message, actor and detail node.
 */
package unnamed;

/**
 * A SOAP Fault read from a response Body.
 */
public class SoapFaultInfo {
    public String code;
    public String message;
    public String actor;
    public Node detail;
}
