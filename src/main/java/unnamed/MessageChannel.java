/*
 * TAG is the class's fully qualified name; the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

/**
 * The tag that a channel's message delivery logs under.
 */
public final class MessageChannel {
  public static final String TAG = MessageChannel.class.getName();

  private MessageChannel() {
  }
}
