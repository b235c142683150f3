/*
 * Answers method-channel calls on a background channel and logs under the messaging background
 * service's class name.
 */
package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class BackgroundMethodHandler implements MethodChannel.MethodCallHandler {

    /**
     * TAG is the class name of MessagingBackgroundService, not of this handler, so these log lines
     * appear under that service's name.
     */
    public static final String TAG = MessagingBackgroundService.class.getName();

    /**
     * Only the ready call is recognised: it is logged and answered. Every other method replies
     * notImplemented.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("pushBackgroundFlutterApplicationReadyOnAndroid")) {
            BitUtil.log(TAG, "Ignoring pushBackgroundFlutterApplicationReadyOnAndroid because it doesn't need to be called, since the user's Flutter app (default DartEntrypoint) is already running.");
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
