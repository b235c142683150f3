/*
 * Wraps the encoder's MediaCodec in a mutable State holder; codec is null until it is assigned.
 */
package unnamed;

import android.media.MediaCodec;

/**
 * An encoder whose input ends when a posted task signals it.
 */
public class CodecHolder {
    public final State state = new State();

    public static final class State {
        public MediaCodec codec;
    }
}
