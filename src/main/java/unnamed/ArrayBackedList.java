/*
 * Presents a fixed Element array as a random-access list. Size and get read the array directly,
 * and the search methods turn away non-Element arguments before handing off to AbstractListBase.
 */
package unnamed;

import java.util.RandomAccess;

public final class ArrayBackedList extends AbstractListBase implements RandomAccess {

  public final Element[] items;

  public ArrayBackedList(Element[] items) {
    // The caller's array is stored, not copied, so later writes to it show through this list.
    this.items = items;
  }

  @Override
  public final int getSize() {
    return items.length;
  }

  @Override
  public final boolean contains(Object obj) {
    return (obj instanceof Element) && super.contains((Element) obj);
  }

  @Override
  public final Object get(int index) {
    // An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
    return items[index];
  }

  @Override
  public final int indexOf(Object obj) {
    return obj instanceof Element ? super.indexOf((Element) obj) : -1;
  }

  @Override
  public final int lastIndexOf(Object obj) {
    return obj instanceof Element ? super.lastIndexOf((Element) obj) : -1;
  }
}
