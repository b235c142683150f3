/*
 * Puts an activity's window into a full-screen, always-on state. activate sets the active flag,
 * keeps the screen on, and hides the system bars so that a swipe shows them only briefly. Nothing
 * here undoes any of these.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Keeps the activity in kiosk mode once activated: system bars hidden, the screen kept on.
 */
public class KioskModeHandler {
    public final Activity activity;
    public boolean active;

    public KioskModeHandler(Activity activity) {
        this.activity = activity;
    }

    public void activate() {
        active = true;
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decor = activity.getWindow().getDecorView();
        // getWindowInsetsController exists only from API 30. A null controller leaves the bars
        // shown, but the screen-on and active flags still apply.
        WindowInsetsController controller = decor.getWindowInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
