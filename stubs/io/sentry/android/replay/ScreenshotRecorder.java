/*
 * Stand-in for Sentry session replay's ScreenshotRecorder (the replay AAR is served, but the app
 * calls its lambdas by R8 names, a, b and c, that it does not have): draws the window's view into a
 * bitmap, lists the views and masks those that hold text.
 */
package io.sentry.android.replay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode;
import java.util.ArrayList;

public class ScreenshotRecorder {
    public Bitmap screenshot;

    /** Draws the view into a new screenshot. */
    public static void c(ScreenshotRecorder recorder, Window window, View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        recorder.screenshot = bitmap;
    }

    /** Adds a node for the view and each view under it. */
    public static void a(ScreenshotRecorder recorder, View view, ArrayList nodes) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Only TextViews are marked for masking here, with no replay options consulted; Sentry by
        // default also masks images.
        nodes.add(new ViewHierarchyNode(rect, view instanceof TextView));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                a(recorder, group.getChildAt(i), nodes);
            }
        }
    }

    /** Paints over the node's area in the screenshot when it is to be masked. */
    public static void b(ScreenshotRecorder recorder, ViewHierarchyNode node, View view) {
        if (node.shouldMask && recorder.screenshot != null) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            new Canvas(recorder.screenshot).drawRect(node.visibleRect, paint);
        }
    }
}
