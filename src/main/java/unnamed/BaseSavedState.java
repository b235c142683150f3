package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A view's saved state on top of its superclass's state, which is parcelled first.
 */
public abstract class BaseSavedState implements Parcelable {
    public final Parcelable superState;

    public BaseSavedState(Parcelable superState) {
        this.superState = superState;
    }

    public BaseSavedState(Parcel source, ClassLoader loader) {
        this.superState = source.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
