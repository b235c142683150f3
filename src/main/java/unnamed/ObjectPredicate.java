/*
 * A single-method test returning true when the input passes, usable as a lambda.
 */
package unnamed;

/**
 * Decides whether an object passes.
 */
public interface ObjectPredicate {
    boolean apply(Object input);
}
