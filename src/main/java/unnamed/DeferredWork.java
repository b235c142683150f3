/*
 * One parameterless callback with no result, so any no-argument lambda fits it.
 */
package unnamed;

/**
 * Work a posted task executes.
 */
public interface DeferredWork {
    void execute();
}
