package unnamed;

import java.util.LinkedHashMap;

/**
 * Bluetooth adapter states and the availability pigeon reports for each.
 */
public final class BleStateMapping {
    public static final LinkedHashMap<Integer, Long> map = new LinkedHashMap<>();

    static {
        map.put(10, 4L);
        map.put(11, 1L);
        map.put(12, 5L);
        map.put(13, 1L);
    }

    private BleStateMapping() {
    }
}
