/*
 * One mutable Runnable slot, null until a caller assigns it; nothing here synchronizes it.
 */
package unnamed;

/**
 * An action kept until a posted task runs it.
 */
public class DeferredAction {
    public Runnable pending;
}
