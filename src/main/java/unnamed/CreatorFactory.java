/*
 * Recreates saved state from a Parcel for Android's Parcelable machinery; kind chooses which class
 * is created.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates the saved state of the kind given: 2 is ParcelableSavedState, 4 is SavedStateWithFlags.
 */
public final class CreatorFactory implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public CreatorFactory(int kind) {
        // Rejecting other kinds here means the later methods only ever see 2 or 4, so they treat
        // anything other than 2 as 4.
        if (kind != 2 && kind != 4) {
            throw new IllegalArgumentException("Unknown saved state kind " + kind);
        }
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        return kind == 2 ? new ParcelableSavedState(in, loader) : new SavedStateWithFlags(in, loader);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Without a class loader, null is passed on to the saved-state constructor.
        return createFromParcel(in, null);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 2 ? new ParcelableSavedState[size] : new SavedStateWithFlags[size];
    }
}
