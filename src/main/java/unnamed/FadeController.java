/*
 * Holds the fade state and one ValueAnimator created over 0 to 1.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Fades a scrollbar: state 0 hidden, 1 fading in, 2 shown, 3 fading out.
 */
public class FadeController {
    public int state;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
}
