/*
 * Returns the encodings listed in an audio plug broadcast. It returns an empty array when the
 * intent is null, when the plug state extra is missing or 0, or when there is no encodings extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Reads the encodings an audio plug broadcast offers: none while unplugged.
 */
public final class IntentParser {

    private IntentParser() {
    }

    public static int[] parse(Context context, Intent intent, Object sourceType, Object sourceId) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new int[0];
        }
        int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
        return encodings == null ? new int[0] : encodings;
    }
}
