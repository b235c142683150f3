package unnamed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The Bluetooth LE plugin's pigeon channels to Dart, named with the messenger's suffix.
 */
public class BleCallbackChannel {
    public static final Lazy<MessageCodec<Object>> codec = LazyKt.lazy(() -> new MessageCodec<Object>() {
    });

    public final BinaryMessenger binaryMessenger;
    public final String channelSuffix;

    public BleCallbackChannel(BinaryMessenger binaryMessenger, String channelSuffix) {
        this.binaryMessenger = binaryMessenger;
        this.channelSuffix = channelSuffix;
    }
}
