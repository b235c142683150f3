/*
 * A callable description that adds lateinit and const flags.
 */
package unnamed;

public interface PropertyInfo extends CallableInfo {
    boolean isLateinit();

    boolean isConst();
}
