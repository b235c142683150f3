/*
 * A plain mutable holder for a call's status code and response bytes.
 */
package unnamed;

/**
 * The outcome of one SOAP call: status 1 with the decoded data, or 39 when the URL failed.
 */
public class SoapResult {
    public int callResponse;
    public byte[] response;
}
