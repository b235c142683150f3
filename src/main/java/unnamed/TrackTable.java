/*
 * A mutable HashMap from stream id to MediaStream; its keys have no order.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A session's streams by id.
 */
public class TrackTable {
    public final Map<Integer, MediaStream> byId = new HashMap<>();
}
