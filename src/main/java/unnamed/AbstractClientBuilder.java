/*
 * Subclasses pass a fixed priority at construction; it is public and cannot change afterwards.
 */
package unnamed;

/**
 * The base of a builder of API clients, with the priority it is chosen by.
 */
public abstract class AbstractClientBuilder {
    public final int priority;

    protected AbstractClientBuilder(int priority) {
        this.priority = priority;
    }
}
