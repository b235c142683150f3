/*
 * Holds the plugin's method channel, application context, a MultiplexReceiver and any pending
 * Flutter results, and passes the channel to PushActivationCallbacks. The static instance field is
 * shared across the class.
 */
package unnamed;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

public final class PluginState extends PushActivationCallbacks {
    public static PluginState instance;
    /**
     * Both pending results start as null and can be replaced at any time.
     */
    public MethodChannel.Result pendingDiscoveryResult;
    public MethodChannel.Result pendingResult;
    public final MethodChannel channel;
    public final Context context;
    public final MultiplexReceiver pushReceiver;

    public PluginState(Context applicationContext, MethodChannel channel) {
        super(channel);
        this.channel = channel;
        this.context = applicationContext;
        this.pushReceiver = new MultiplexReceiver();
    }
}
