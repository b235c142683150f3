package unnamed;

/**
 * The envelope a {@link SoapChannel} call is written to and read from.
 */
public class SoapSerializationEnvelope extends SerializationEnvelope {
}
