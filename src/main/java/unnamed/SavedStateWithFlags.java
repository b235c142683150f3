/*
 * Saved state that writes an int index and a checked flag after whatever the base class writes,
 * and reads them back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateWithFlags extends BaseSavedState {
    public static final Parcelable.Creator<SavedStateWithFlags> CREATOR = new CreatorFactory(4);

    public int index;
    public boolean checked;

    public SavedStateWithFlags(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.index = parcel.readInt();
        // Any nonzero int reads back as true.
        this.checked = parcel.readInt() != 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.index);
        // checked is stored as an int, 1 for true and 0 for false.
        parcel.writeInt(this.checked ? 1 : 0);
    }

    public SavedStateWithFlags(Parcelable superState) {
        super(superState);
    }
}
