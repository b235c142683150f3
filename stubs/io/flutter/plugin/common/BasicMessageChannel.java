/*
 * Stand-in for Flutter's Android embedding (not served by any registry): a named channel of plain
 * messages both ways, in the channel codec's format.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * The codec is ignored and values pass as they are, unlike Flutter, which encodes and decodes
     * each message with it.
     */
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        send(message, null);
    }

    @SuppressWarnings("unchecked")
    public void send(T message, Reply<T> callback) {
        messenger.send(name, message, callback == null ? null : reply -> callback.reply((T) reply));
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMessage((T) message, value -> reply.reply(value)));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
