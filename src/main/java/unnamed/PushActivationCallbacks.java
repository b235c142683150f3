/*
 * Holds the channel and two pending Dart results, one for activation and one for deactivation;
 * both start null.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

/**
 * The channel that push activation events go to, and the Dart calls waiting for them.
 */
public class PushActivationCallbacks {
    public MethodChannel methodChannel;
    public MethodChannel.Result resultForActivate;
    public MethodChannel.Result resultForDeactivate;

    public PushActivationCallbacks(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }
}
