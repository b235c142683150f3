/*
 * Builds a static int table sized to ChecksumStrings.values(3), setting slot 0 to 1 for switch
 * lookups.
 */
package unnamed;

public abstract class EnumSwitchMap {
    public static final int[] switchMap;

    static {
        int[] map = new int[ChecksumStrings.values(3).length];
        try {
            map[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        switchMap = map;
    }
}
