/*
 * Declares read-only access to a size, an index and a count.
 */
package unnamed;

public interface IndexedCollection {
  int getSize();

  int getIndex();

  int getCount();
}
