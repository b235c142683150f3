/*
 * Pairs an event source with its own list of items, which starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemHolder {

  public final EventSource source;

  public final ArrayList items;

  public ItemHolder(EventSource source) {
    this.source = source;
    items = new ArrayList();
  }

}
