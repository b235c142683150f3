/*
 * An exception whose message gets the reader's position appended when a reader is given; with a
 * null reader the message is unchanged.
 */
package unnamed;

/**
 * A response that is not a well-formed SOAP envelope.
 */
public class SoapException extends Exception {

    public SoapException(String message, XmlReader parser, Exception cause) {
        super(parser == null ? message : message + " (position " + parser.position + ")", cause);
    }
}
