/*
 * A single-method task whose execute may throw any exception.
 */
package unnamed;

/**
 * Work whose failure nobody waits for.
 */
public interface Worker {
    void execute() throws Exception;
}
