/*
 * A callback that gives each object an integer score used to order objects.
 */
package unnamed;

/**
 * Scores an object for ordering.
 */
public interface ScoreProvider {
    int score(Object item);
}
