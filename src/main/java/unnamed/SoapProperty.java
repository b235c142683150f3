package unnamed;

/**
 * A property of a SOAP Body element, or a child element of the SOAP Header.
 */
public class SoapProperty extends PropertyEntry {
}
