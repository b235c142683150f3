/*
 * Stand-in for Flutter's Android embedding (not served by any registry): a plugin told of the
 * activity it serves.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
