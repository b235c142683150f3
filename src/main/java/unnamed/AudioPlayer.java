/*
 * Keeps at most one MediaPlayer: play releases the previous one and prepares the new source
 * asynchronously. It answers the Flutter result with true once playback starts, or with
 * AUDIO_ERROR if setup throws or the player reports an error.
 */
package unnamed;

import android.media.MediaPlayer;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

/**
 * The audio plugin's player: plays one source at a time and answers the call that started it
 * once playback starts or fails.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer;

    public void play(String source, MethodChannel.Result result) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(prepared -> {
            prepared.start();
            result.success(Boolean.TRUE);
        });
        player.setOnErrorListener((failed, what, extra) -> {
            result.error("AUDIO_ERROR", "Playback failed: " + what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            result.error("AUDIO_ERROR", e.getMessage(), null);
        }
    }

    public void stop() {
        MediaPlayer player = mediaPlayer;
        if (player != null) {
            // The field is cleared first, so a later play or stop never touches the released
            // player.
            mediaPlayer = null;
            // stop is called only while playing, because release frees the player in any state.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }
}
