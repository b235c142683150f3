/*
 * Stand-in for Flutter's Android embedding (not served by any registry): the messenger between the
 * platform side and the Dart side. The real one carries encoded bytes; this one carries the decoded
 * values that the standard codec would have produced, so channels hand them over as they are.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a message to the Dart side; the callback, when given, gets Dart's reply. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the handler for messages that the Dart side sends on the channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
