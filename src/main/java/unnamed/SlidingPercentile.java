/*
 * Keeps samples in arrival order within a weight budget, trimming the oldest first, and finds a
 * weighted median by sorting a copy by value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A weighted percentile over the most recent samples: when the total weight passes maxWeight, the
 * oldest samples lose weight until it fits again.
 */
public final class SlidingPercentile {
    private static final class Sample {
        final float value;
        int weight;

        Sample(float value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }

    private final int maxWeight;
    /** The samples in the order they came. */
    private final ArrayList<Sample> samples = new ArrayList<>();
    private int totalWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(float value, int weight) {
        samples.add(new Sample(value, weight));
        totalWeight += weight;
        // For example, with maxWeight 10 and weights 4 and 4 stored, adding 5 makes 13; the excess
        // of 3 is less than the oldest's 4, so that weight drops to 1 and the total becomes 10.
        while (totalWeight > maxWeight) {
            Sample oldest = samples.get(0);
            int excess = totalWeight - maxWeight;
            // An oldest sample no heavier than the excess is removed whole; a single sample
            // heavier than maxWeight is itself cut down to maxWeight.
            if (oldest.weight <= excess) {
                samples.remove(0);
                totalWeight -= oldest.weight;
            } else {
                oldest.weight -= excess;
                totalWeight -= excess;
            }
        }
    }

    /** The weighted median; NaN with no samples. */
    public float getPercentile() {
        ArrayList<Sample> byValue = new ArrayList<>(samples);
        byValue.sort(Comparator.comparingDouble(sample -> sample.value));
        float half = 0.5f * totalWeight;
        int weight = 0;
        for (Sample sample : byValue) {
            weight += sample.weight;
            // Returns the first value whose running weight reaches half the total; for example,
            // values 1, 2, 3 with weights 1, 4, 5 give half 5, which is reached at 2.
            if (weight >= half) {
                return sample.value;
            }
        }
        return byValue.isEmpty() ? Float.NaN : byValue.get(byValue.size() - 1).value;
    }
}
