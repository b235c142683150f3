/*
 * Counts bytes written without storing them: one per single write, and the array length per array
 * write after the ranged write checks its bounds.
 */
package unnamed;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
  public long byteCount;

  @Override
  public final void write(int b) {
      byteCount++;
  }

  @Override
  public final void write(byte[] b) {
    byteCount += b.length;
  }

  @Override
  public final void write(byte[] b, int off, int len) {
      // The off + len < 0 test catches int overflow, as with off 1 and len Integer.MAX_VALUE.
      if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
          throw new IndexOutOfBoundsException();
      }
      byteCount += len;
  }
}
