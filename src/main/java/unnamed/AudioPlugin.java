/*
 * Creates one shared player when attached to the engine, and stops and drops it on detach. Because
 * player is static, every instance of the plugin shares it.
 */
package unnamed;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * The audio plugin: holds the player, and the pending call and source that a restart plays
 * again.
 */
public class AudioPlugin implements FlutterPlugin {
    public static AudioPlayer player;
    public MethodChannel.Result pendingResult;
    public String source;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        player = new AudioPlayer();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (player != null) {
            player.stop();
            player = null;
        }
    }
}
