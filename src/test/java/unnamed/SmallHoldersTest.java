/*
 * Checks several small helpers. ExtendedAdler32 sums from zero, and ObjectPool keeps at most its
 * capacity. OrderedComparator and DirectionComparator reverse and reverse back to the same
 * instance. CountingOutputStream counts bytes written and rejects bad ranges.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SmallHoldersTest {
    @Test
    public void extendedAdler32StartsItsSumsAtZero() {
        ExtendedAdler32 checksum = new ExtendedAdler32();
        checksum.update("abc".getBytes(StandardCharsets.US_ASCII));
        // Low sum 97 + 98 + 99, high sum 97 + 195 + 294.
        assertEquals((586L << 16) | 294L, checksum.getValue());
    }

    @Test
    public void objectPoolDropsWhatIsReleasedWhenFull() {
        ObjectPool pool = new ObjectPool(2);
        Poolable first = new Poolable() { };
        Poolable second = new Poolable() { };
        pool.release(first);
        pool.release(second);
        // The pool already holds its capacity of 2, so this third object is dropped.
        pool.release(new Poolable() { });
        assertEquals(2, pool.pooledCount);
        // The kept objects stay in release order.
        assertArrayEquals(new Object[] {first, second}, pool.items);
    }

    @Test
    public void reverseComparatorSwapsTheOrderAndReversesBack() {
        OrderedComparator natural = new OrderedComparator() {
            @Override
            public int compare(Object first, Object second) {
                return ((Integer) first).compareTo((Integer) second);
            }
        };
        OrderedComparator reversed = natural.reverse();
        List<Integer> values = new ArrayList<>(Arrays.asList(2, 3, 1));
        values.sort(reversed);
        assertEquals(Arrays.asList(3, 2, 1), values);
        // Reversing twice gives back the original comparator, not a new wrapper.
        assertSame(natural, reversed.reverse());
    }

    @Test
    public void directionComparatorOrdersBothWaysAndSwapsOnReversed() {
        List<String> words = new ArrayList<>(Arrays.asList("b", "c", "a"));
        words.sort(DirectionComparator.NATURAL);
        assertEquals(Arrays.asList("a", "b", "c"), words);
        words.sort(DirectionComparator.NATURAL.reversed());
        assertEquals(Arrays.asList("c", "b", "a"), words);
        // REVERSED.reversed() returns the NATURAL constant itself.
        assertSame(DirectionComparator.NATURAL, DirectionComparator.REVERSED.reversed());
    }

    @Test
    public void countingOutputStreamCountsAndRejectsBadRanges() {
        CountingOutputStream stream = new CountingOutputStream();
        stream.write(1);
        stream.write(new byte[4]);
        stream.write(new byte[10], 2, 5);
        // Only the lengths written count: 1 + 4 + 5 = 10.
        assertEquals(10, stream.byteCount);
        // 2 + Integer.MAX_VALUE overflows an int, and the range must still be rejected.
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(new byte[3], 2, Integer.MAX_VALUE));
    }
}
