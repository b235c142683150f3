/*
 * Stand-in for Flutter's Android embedding (not served by any registry): the engine's plugins.
 */
package io.flutter.embedding.engine.plugins;

/**
 * Has only add and has, unlike Flutter's registry, which also gets and removes plugins.
 */
public interface PluginRegistry {

    /** Attaches the plugin to the engine, and to the activity when one is attached. */
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);
}
