/*
 * A private constructor blocks instances; every caller shares the one CallbackExecutor.
 */
package unnamed;

/**
 * The executor task listeners run on unless given another.
 */
public final class ExecutorHolder {
    public static final CallbackExecutor instance = new CallbackExecutor();

    private ExecutorHolder() {
    }
}
