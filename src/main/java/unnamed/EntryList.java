/*
 * A list of parcelable entries paired with a presentation time in microseconds, which can be
 * parcelled, compared and combined. appendEntries and concat return new instances with the extra
 * entries added at the end and this instance's time kept. writeToParcel and the Parcel constructor
 * use the same order: count, each entry, then the time.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public final class EntryList implements Parcelable {
    public static final Parcelable.Creator<EntryList> CREATOR = new ParcelCreator(1);
    public final long presentationTimeUs;
    public final ParcelableEntry[] entries;

    public EntryList(ParcelableEntry... entries) {
        // The varargs constructor uses -9223372036854775807 as the time, a value toString treats
        // as unset and leaves out.
        this(-9223372036854775807L, entries);
    }

    public final EntryList appendEntries(ParcelableEntry... newEntries) {
        // Empty input returns this same instance rather than a copy.
        if (newEntries.length == 0) {
            return this;
        }
        ParcelableEntry[] current = this.entries;
        // Example: 2 current entries plus 3 new ones give a 5-slot copy, and the new entries fill
        // slots 2 to 4.
        Object[] combined = Arrays.copyOf(current, current.length + newEntries.length);
        System.arraycopy(newEntries, 0, combined, current.length, newEntries.length);
        return new EntryList(this.presentationTimeUs, (ParcelableEntry[]) combined);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final EntryList concat(EntryList other) {
        // A null argument returns this. Otherwise only the other list's entries are kept; its
        // presentation time is dropped.
        return other == null ? this : appendEntries(other.entries);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || EntryList.class != obj.getClass()) {
            return false;
        }
        EntryList other = (EntryList) obj;
        return Arrays.equals(this.entries, other.entries) && this.presentationTimeUs == other.presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        return ChainedAppender.hashOf(this.presentationTimeUs) + (Arrays.hashCode(this.entries) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("entries=").append(Arrays.toString(this.entries));
        long timeUs = this.presentationTimeUs;
        return builder.append(timeUs == -9223372036854775807L ? "" : ", presentationTimeUs=" + timeUs).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        ParcelableEntry[] current = this.entries;
        parcel.writeInt(current.length);
        for (ParcelableEntry entry : current) {
            parcel.writeParcelable(entry, 0);
        }
        parcel.writeLong(this.presentationTimeUs);
    }

    public EntryList(Parcel parcel) {
        // The count read first sizes the array, and the time is read only after every entry, in
        // the order writeToParcel wrote them.
        this.entries = new ParcelableEntry[parcel.readInt()];
        int i = 0;
        while (true) {
            ParcelableEntry[] current = this.entries;
            if (i >= current.length) {
                this.presentationTimeUs = parcel.readLong();
                return;
            } else {
                current[i] = (ParcelableEntry) parcel.readParcelable(ParcelableEntry.class.getClassLoader());
                i++;
            }
        }
    }

    public EntryList(List list) {
        this((ParcelableEntry[]) list.toArray(new ParcelableEntry[0]));
    }

    public EntryList(long presentationTimeUs, ParcelableEntry... entries) {
        this.presentationTimeUs = presentationTimeUs;
        // The array is stored as given, without copying, so later changes to it show through this
        // instance.
        this.entries = entries;
    }
}
