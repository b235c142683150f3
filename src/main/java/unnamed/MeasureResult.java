/*
 * Plain mutable fields with no logic. Callers set the behaviors, the available sizes and the
 * strategy, and the measure fills in the result fields.
 */
package unnamed;

/**
 * What a measure is asked for and what it gives back.
 */
public final class MeasureResult {
    public int horizontalBehavior;
    public int verticalBehavior;
    public int availableWidth;
    public int availableHeight;
    public int measureStrategy;
    public int resultWidth;
    public int resultHeight;
    public int resultBaseline;
    public boolean hasBaseline;
    public boolean changed;
}
