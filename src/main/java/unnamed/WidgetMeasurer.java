/*
 * Measures one child view for a ConstraintLayout solver and writes the outcome into a
 * MeasureResult. measureChild turns the measure result's horizontal and vertical behaviours into
 * View.MeasureSpecs, using this object's padding and parent-spec fields. When optimization flag
 * 256 is set and the old specs are still compatible, it can reuse the anchor's previous size.
 * Otherwise it measures the view, clamps the size to the anchor's min and max, applies any
 * dimension ratio, and measures again with exact specs if the size moved. isSpecCompatible decides
 * when an old spec still fits.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class WidgetMeasurer {
    public final ConstraintLayout layout;
    public final ConstraintLayout parentLayout;

    public int paddingTop;
    public int paddingBottom;
    public int paddingWidth;
    public int paddingHeight;
    /**
     * Parent MeasureSpecs from which ViewGroup.getChildMeasureSpec derives the child specs.
     */
    public int parentWidthSpec;
    public int parentHeightSpec;

    public WidgetMeasurer(ConstraintLayout layout, ConstraintLayout parentLayout) {
        this.layout = layout;
        this.parentLayout = parentLayout;
    }

    /**
     * An old spec (spec1) still serves a new one (spec2) when they are equal, or when the old is
     * AT_MOST or UNSPECIFIED, the new is EXACTLY and its size equals size. Example: old AT_MOST
     * 500, new EXACTLY 200 and size 200 give true; new EXACTLY 300 gives false.
     */
    public static boolean isSpecCompatible(int spec1, int spec2, int size) {
        if (spec1 == spec2) {
            return true;
        }
        int spec1Mode = View.MeasureSpec.getMode(spec1);
        int spec1Size = View.MeasureSpec.getSize(spec1);
        int spec2Mode = View.MeasureSpec.getMode(spec2);
        int spec2Size = View.MeasureSpec.getSize(spec2);
        return spec2Mode == View.MeasureSpec.EXACTLY && (spec1Mode == View.MeasureSpec.AT_MOST || spec1Mode == View.MeasureSpec.UNSPECIFIED) && size == spec2Size;
    }

    public final void measureChild(Anchor anchor, MeasureResult measureResult) {
        // A null anchor leaves measureResult untouched, and so does a visible anchor without a
        // parent.
        if (anchor == null) {
            return;
        }
        // Gone children report zero size and baseline.
        if (anchor.visibility == View.GONE) {
            measureResult.resultWidth = 0;
            measureResult.resultHeight = 0;
            measureResult.resultBaseline = 0;
            return;
        }
        if (anchor.parent == null) {
            return;
        }
        int horizontalBehavior = measureResult.horizontalBehavior;
        int verticalBehavior = measureResult.verticalBehavior;
        int availableWidth = measureResult.availableWidth;
        int availableHeight = measureResult.availableHeight;
        // Vertical padding is the sum of top and bottom, while paddingWidth alone serves as the
        // whole horizontal padding.
        int verticalPadding = this.paddingTop + this.paddingBottom;
        int horizontalPadding = this.paddingWidth;
        View view = anchor.view;
        // The mode from ErrorLogger.toSpecMode picks the spec: 0 uses the available size exactly,
        // 1 wraps content, 2 wraps unless the strategy allows the anchor's current size, and 3
        // fills the parent minus margins; any other value gives spec 0.
        int widthMode = ErrorLogger.toSpecMode(horizontalBehavior);
        EdgeAnchor endAnchor = anchor.endAnchor;
        EdgeAnchor startAnchor = anchor.startAnchor;

        int widthSpec;
        if (widthMode == 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
        } else if (widthMode == 1) {
            widthSpec = ViewGroup.getChildMeasureSpec(this.parentWidthSpec, horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (widthMode == 2) {
            widthSpec = ViewGroup.getChildMeasureSpec(this.parentWidthSpec, horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean wrapWidth = anchor.horizontalBehavior == 1;
            int strategy = measureResult.measureStrategy;
            if (strategy == 1 || strategy == 2) {
                boolean heightUnchanged = view.getMeasuredHeight() == anchor.getHeight();
                // The condition reduces to: strategy 2, a width behaviour that is not 1, a
                // measured height still equal to the anchor's, or a dependent anchor. Any of these
                // forces the anchor's current width as an EXACTLY spec.
                if (measureResult.measureStrategy == 2 || !wrapWidth || wrapWidth && heightUnchanged || anchor.isDependent()) {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY);
                }
            }
        } else if (widthMode == 3) {
            // Start and end margins are added to the padding, so the MATCH_PARENT child fits
            // between them; start 8, end 16 and padding 20 pass 44 to getChildMeasureSpec.
            int startMargin = startAnchor != null ? startAnchor.margin : 0;
            widthSpec = ViewGroup.getChildMeasureSpec(this.parentWidthSpec,
                    horizontalPadding + (endAnchor != null ? startMargin + endAnchor.margin : startMargin), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            widthSpec = 0;
        }

        int heightMode = ErrorLogger.toSpecMode(verticalBehavior);
        int heightSpec;
        if (heightMode == 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY);
        } else if (heightMode == 1) {
            heightSpec = ViewGroup.getChildMeasureSpec(this.parentHeightSpec, verticalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (heightMode == 2) {
            heightSpec = ViewGroup.getChildMeasureSpec(this.parentHeightSpec, verticalPadding, ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean wrapHeight = anchor.verticalBehavior == 1;
            int strategy = measureResult.measureStrategy;
            if (strategy == 1 || strategy == 2) {
                boolean widthUnchanged = view.getMeasuredWidth() == anchor.getWidth();
                // Mirrors the width rule, using the measured width and isHorizontalDependent to
                // decide whether the anchor's height becomes exact.
                if (measureResult.measureStrategy == 2 || !wrapHeight || wrapHeight && widthUnchanged || anchor.isHorizontalDependent()) {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(anchor.getHeight(), View.MeasureSpec.EXACTLY);
                }
            }
        } else if (heightMode == 3) {
            int topMargin = startAnchor != null ? anchor.topAnchor.margin : 0;
            heightSpec = ViewGroup.getChildMeasureSpec(this.parentHeightSpec,
                    verticalPadding + (endAnchor != null ? topMargin + anchor.bottomAnchor.margin : topMargin), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            heightSpec = 0;
        }

        // Reuse the previous measurement when the cache optimization allows it
        Anchor parent = (WidgetContainer) anchor.parent;
        ConstraintLayout layout = this.layout;
        // Flag 256 of the layout's optimization level enables reuse. The previous size is kept
        // only if it still matches the anchor, is smaller than the parent, has the same baseline,
        // and both new specs are compatible with the last ones.
        if (parent != null && StringTable.hasFlag(layout.getOptimizationLevel(), 256)) {
            // Example: an anchor of 100x40 whose view also measured 100x40, a parent of 300x200,
            // the same baseline, an old AT_MOST 300 width spec against a new EXACTLY 100, and
            // compatible height specs together return the cached 100x40 without measuring.
            if (view.getMeasuredWidth() == anchor.getWidth() && view.getMeasuredWidth() < parent.getWidth() && view.getMeasuredHeight() == anchor.getHeight() && view.getMeasuredHeight() < parent.getHeight() && view.getBaseline() == anchor.baseline && !anchor.isVirtual() && isSpecCompatible(anchor.lastWidthSpec, widthSpec, anchor.getWidth()) && isSpecCompatible(anchor.lastHeightSpec, heightSpec, anchor.getHeight())) {
                measureResult.resultWidth = anchor.getWidth();
                measureResult.resultHeight = anchor.getHeight();
                measureResult.resultBaseline = anchor.baseline;
                return;
            }
        }
        boolean horizontalMatchConstraints = horizontalBehavior == 3;
        boolean verticalMatchConstraints = verticalBehavior == 3;
        boolean verticalFixedOrWrap = verticalBehavior == 4 || verticalBehavior == 1;
        boolean horizontalFixedOrWrap = horizontalBehavior == 4 || horizontalBehavior == 1;
        // A ratio applies only on an axis with behaviour 3 and a positive dimensionRatio.
        boolean horizontalRatio = horizontalMatchConstraints && anchor.dimensionRatio > 0.0f;
        boolean verticalRatio = verticalMatchConstraints && anchor.dimensionRatio > 0.0f;
        // With no view, nothing is written to measureResult.
        if (view == null) {
            return;
        }
        ChildLayoutParams layoutParams = (ChildLayoutParams) view.getLayoutParams();
        int strategy = measureResult.measureStrategy;
        boolean skip;
        int width;
        int baseline;
        int height;
        // When both axes have behaviour 3, both anchor behaviours are 0 and the strategy is
        // neither 1 nor 2, the view is not measured, and width, height and baseline are reported
        // as 0.
        if (strategy != 1 && strategy != 2 && horizontalMatchConstraints && anchor.horizontalBehavior == 0
                && verticalMatchConstraints && anchor.verticalBehavior == 0) {
            skip = false;
            width = 0;
            baseline = 0;
            height = 0;
        } else {
            // Each measure call records its specs in lastWidthSpec and lastHeightSpec, which the
            // reuse check compares against on the next pass.
            view.measure(widthSpec, heightSpec);
            anchor.lastWidthSpec = widthSpec;
            anchor.lastHeightSpec = heightSpec;
            anchor.measured = false;
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            baseline = view.getBaseline();
            // Min and max apply only when positive, and max wins over min: min 50, max 40 and a
            // measured 30 give 40.
            if (anchor.minWidth > 0) {
                width = Math.max(anchor.minWidth, measuredWidth);
            } else {
                width = measuredWidth;
            }
            if (anchor.maxWidth > 0) {
                width = Math.min(anchor.maxWidth, width);
            }
            if (anchor.minHeight > 0) {
                height = Math.max(anchor.minHeight, measuredHeight);
            } else {
                height = measuredHeight;
            }
            if (anchor.maxHeight > 0) {
                height = Math.min(anchor.maxHeight, height);
            }
            // Without optimization flag 1, a ratio derives one side from the other, rounded to
            // nearest: ratio 1.5 and height 33 give width (int)(49.5+0.5) = 50; ratio 2 and width
            // 101 give height (int)(50.5+0.5) = 51.
            if (!StringTable.hasFlag(layout.getOptimizationLevel(), 1)) {
                if (horizontalRatio && verticalFixedOrWrap) {
                    width = (int) ((height * anchor.dimensionRatio) + 0.5f);
                } else if (verticalRatio && horizontalFixedOrWrap) {
                    height = (int) ((width / anchor.dimensionRatio) + 0.5f);
                }
            }
            // If clamping or the ratio changed either side, the view is measured again with that
            // side forced EXACTLY, and the view's own result is taken as final, so it may still
            // differ from the computed value.
            if (measuredWidth == width && measuredHeight == height) {
                skip = false;
            } else {
                if (measuredWidth != width) {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                }
                if (measuredHeight != height) {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                }
                view.measure(widthSpec, heightSpec);
                anchor.lastWidthSpec = widthSpec;
                anchor.lastHeightSpec = heightSpec;
                skip = false;
                anchor.measured = false;
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                baseline = view.getBaseline();
            }
        }
        // A baseline of -1 means the view has none, but layout params with needsBaseline set
        // hasBaseline to true regardless.
        boolean hasBaseline = baseline != -1;
        // changed becomes true when the final width or height differs from the available size, and
        // false otherwise, since skip is false on every path.
        measureResult.changed = width != measureResult.availableWidth || height != measureResult.availableHeight ? true : skip;
        if (layoutParams.needsBaseline) {
            hasBaseline = true;
        }
        // A real baseline that differs from the anchor's stored one also marks the result changed.
        if (hasBaseline && baseline != -1 && anchor.baseline != baseline) {
            measureResult.changed = true;
        }
        measureResult.resultWidth = width;
        measureResult.resultHeight = height;
        measureResult.hasBaseline = hasBaseline;
        measureResult.resultBaseline = baseline;
    }
}
