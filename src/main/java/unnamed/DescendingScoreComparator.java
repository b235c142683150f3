/*
 * Orders objects by the integer score a ScoreProvider assigns, highest first.
 */
package unnamed;

import java.util.Comparator;

public final class DescendingScoreComparator implements Comparator {
    public final ScoreProvider scorer;

    public DescendingScoreComparator(ScoreProvider scorer) {
        this.scorer = scorer;
    }

    @Override
    public final int compare(Object first, Object second) {
        ScoreProvider scorer = this.scorer;
        // Subtracting first from second reverses the order: scores 5 and 3 give 3 - 5 = -2, so the
        // 5 sorts first.
        return scorer.score(second) - scorer.score(first);
    }
}
