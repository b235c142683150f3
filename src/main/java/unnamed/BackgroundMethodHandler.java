package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class BackgroundMethodHandler implements MethodChannel.MethodCallHandler {

    public static final String TAG = MessagingBackgroundService.class.getName();

    /**
     * Only the ready call is recognised, and it is just logged. Every other method replies
     * notImplemented.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("pushBackgroundFlutterApplicationReadyOnAndroid")) {
            BitUtil.log(TAG, "Ignoring pushBackgroundFlutterApplicationReadyOnAndroid because it doesn't need to be called, since the user's Flutter app (default DartEntrypoint) is already running.");
        } else {
            result.notImplemented();
        }
    }
}
