/*
 * Keeps per-id stream entries and their arguments in two concurrent maps, so streams can be opened
 * and ended from different threads.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The event streams open to Dart by id, and the arguments each was opened with.
 */
public final class ClientDataManager {
  public final Cache cache = new Cache();
  public final Map arguments = new ConcurrentHashMap<Long, Object>();

  /** Ends a stream: it and its arguments are dropped. */
  public void complete(Long id, Object arguments, Object error) {
    // Removal uses the id alone; the arguments and error parameters are not consulted, and an
    // unknown id changes nothing.
    cache.backing.entries.remove(id);
    this.arguments.remove(id);
  }

  public static final class Cache {
    public final Backing backing = new Backing();
  }

  public static final class Backing {
    public final Map entries = new ConcurrentHashMap<Long, Object>();
  }
}
