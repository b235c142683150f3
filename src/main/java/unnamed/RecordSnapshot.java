/*
 * Holds one immutable set of timing, flag and size values plus a read-only list of TimedEntry
 * items. It is built either from values passed in or by reading a Parcel field by field.
 */
package unnamed;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecordSnapshot {
    public final List entries;
    public final boolean enabled;
    public final boolean visible;
    public final boolean locked;
    public final boolean active;

    public final long startTime;
    public final long deadline;
    public final int width;
    public final int height;
    public final int depth;

    public final long duration;

    public RecordSnapshot(long startTime, boolean enabled, boolean visible, boolean locked, ArrayList list, long duration, boolean active, long deadline, int width, int height, int depth) {
        // The list is wrapped, not copied, so later changes to the passed ArrayList still show
        // through entries.
        entries = Collections.unmodifiableList(list);
        this.startTime = startTime;
        this.enabled = enabled;
        this.visible = visible;
        this.locked = locked;
        this.duration = duration;
        this.active = active;
        this.deadline = deadline;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * Reads in a fixed order, which any writer must match: start time, three flag bytes, an entry
     * count, then each entry as an int and a long, then duration, the active byte, deadline,
     * width, height and depth.
     */
    public RecordSnapshot(Parcel parcel) {
        startTime = parcel.readLong();
        // A flag is true only when its byte is exactly 1; a byte of 2 or -1 reads as false.
        enabled = parcel.readByte() == 1;
        visible = parcel.readByte() == 1;
        locked = parcel.readByte() == 1;
        int count = parcel.readInt();
        // The count sizes the list up front; a negative count makes the ArrayList constructor
        // throw.
        ArrayList list = new ArrayList(count);

        for (int index = 0; index < count; ++index) {
            list.add(new TimedEntry(parcel.readInt(), parcel.readLong()));
        }

        entries = Collections.unmodifiableList(list);
        duration = parcel.readLong();
        active = parcel.readByte() == 1;
        deadline = parcel.readLong();
        width = parcel.readInt();
        height = parcel.readInt();
        depth = parcel.readInt();
    }
}
