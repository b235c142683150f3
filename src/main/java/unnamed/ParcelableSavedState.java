/*
 * Saved view state that carries one extra Parcelable after the base state, written and read back
 * in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSavedState extends BaseSavedState {
    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new CreatorFactory(2);
    public Parcelable parcelableState;

    public ParcelableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // A null class loader falls back to the one that loaded ParcelableHolder.
        this.parcelableState = parcel.readParcelable(classLoader == null ? ParcelableHolder.class.getClassLoader() : classLoader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.parcelableState, 0);
    }

    /**
     * When built from a superstate, parcelableState stays null until it is assigned.
     */
    public ParcelableSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
