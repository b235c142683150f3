/*
 * Stand-in for Flutter's Android embedding (not served by any registry): the platform views
 * controller, as far as the app reaches it. c is the R8 name of its lambda that drops the overlay
 * layers once a frame no longer shows them.
 */
package io.flutter.plugin.platform;

import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class PlatformViewsController {
    public final List<View> overlayLayerViews = new ArrayList<>();

    public static void c(PlatformViewsController controller) {
        for (View overlay : controller.overlayLayerViews) {
            if (overlay.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
        }
        controller.overlayLayerViews.clear();
    }
}
