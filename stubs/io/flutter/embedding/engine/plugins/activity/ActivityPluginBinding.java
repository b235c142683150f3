/*
 * Stand-in for Flutter's Android embedding (not served by any registry).
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Gives only the activity, unlike Flutter's binding, which also takes result and permission
 * listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
