package unnamed;

/**
 * A protocol buffer message.
 */
public abstract class ProtoMessage {
}
