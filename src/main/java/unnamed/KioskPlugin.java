/*
 * A Flutter plugin that tracks the current activity and builds a new KioskModeHandler each time it
 * is attached, including after a configuration change. Attaching to or detaching from the engine
 * does nothing. startKioskMode posts an ActionRunnable that carries the activity, the result and
 * this plugin, so it needs an attached activity.
 */
package unnamed;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

/**
 * The kiosk mode plugin: pins the activity it is attached to with lock task mode.
 */
public class KioskPlugin implements FlutterPlugin, ActivityAware {
    public KioskModeHandler kioskModeHandler;
    public Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        kioskModeHandler = new KioskModeHandler(activity);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Only the activity is cleared; the handler from the last attach stays until the next
        // attach replaces it.
        activity = null;
    }

    /** Starts kiosk mode on the UI thread; the result answers whether lock task started. */
    public void startKioskMode(MethodChannel.Result result) {
        // While detached, activity is null and this call throws, so the result is never answered.
        activity.runOnUiThread(new ActionRunnable(activity, result, this, 5));
    }
}
