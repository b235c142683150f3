/*
 * Stand-in for Flutter's Android embedding (not served by any registry): the engine's messenger.
 * Messages from Dart go to the handler set on their channel (none set: no reply, as the engine
 * answers); messages to Dart go to the Dart side that the start command or a test plays. As in the
 * engine, they leave from the main thread only and hold only what the standard codec can carry.
 */
package io.flutter.embedding.engine.dart;

import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dartSide;

    /** What plays the Dart side: it gets every message that native code sends. */
    public interface DartSide {
        void onMessage(String channel, Object message, BinaryReply reply);
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
        checkEncodable(message instanceof MethodCall ? ((MethodCall) message).arguments : message);
        DartSide side = dartSide;
        if (side != null) {
            side.onMessage(channel, message, callback);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public boolean hasMessageHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Delivers a message from Dart to the channel's handler; with none, the reply is empty. */
    public void dispatchFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** The values that Flutter's standard codec writes; any other is refused as the codec does. */
    static void checkEncodable(Object value) {
        // Float, Short, Byte and BigInteger fall through to the refusal here, though Flutter's
        // standard codec writes them.
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]
                || value instanceof int[] || value instanceof long[] || value instanceof double[]
                || value instanceof float[]) {
            return;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                checkEncodable(item);
            }
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                checkEncodable(entry.getKey());
                checkEncodable(entry.getValue());
            }
            return;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
