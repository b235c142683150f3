/*
 * Keeps its listeners in a LinkedHashSet, so they stay in insertion order and a listener added
 * twice is held once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of listeners that are told the same thing.
 */
public abstract class Multicaster {
  private final Set<Object> members = new LinkedHashSet<>();

  public Multicaster(Object[] members) {
    this.members.addAll(Arrays.asList(members));
  }

  /** The listeners as they are now; the list may be walked while the set changes. */
  public synchronized ArrayList<Object> listeners() {
    // Copies the set while holding this object's lock, so callers can iterate without holding it.
    return new ArrayList<>(members);
  }
}
