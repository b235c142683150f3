/*
 * The kind picks the type in both methods, and any kind other than 1 or 18 throws
 * IllegalStateException. The kind must match the type that was written to the parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates the parcelable of the given kind: 1 an EntryList, 18 a ResultInfo. */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 1:
                // Kind 1 hands the whole parcel to EntryList's constructor, which reads its own
                // fields.
                return new EntryList(parcel);
            case 18:
                return new ResultInfo(parcel);
            default:
                throw new IllegalStateException("Unknown parcel kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1:
                // Parcel needs typed arrays of the same kind when it reads parcelable arrays.
                return new EntryList[size];
            case 18:
                return new ResultInfo[size];
            default:
                throw new IllegalStateException("Unknown parcel kind " + kind);
        }
    }
}
