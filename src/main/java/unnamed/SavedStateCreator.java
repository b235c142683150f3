/*
 * A Parcelable creator that rebuilds ExpandableSavedState from a Parcel and makes arrays of that
 * type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates the saved state of the kind given: 2 is ExpandableSavedState.
 */
public final class SavedStateCreator implements Parcelable.Creator {
    public final int kind;

    public SavedStateCreator(int kind) {
        // Any kind other than 2 throws here, so a creator that was built always holds 2.
        if (kind != 2) {
            throw new IllegalArgumentException("Unknown saved state kind " + kind);
        }
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return new ExpandableSavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new ExpandableSavedState[size];
    }
}
