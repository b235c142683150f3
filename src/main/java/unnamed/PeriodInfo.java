/*
 * Both fields are public and non-final, so whoever fills the object overwrites them in place.
 */
package unnamed;

/**
 * A timeline period's details, reused while looking periods up.
 */
public class PeriodInfo {
    public int index;
    public long durationUs;
}
