/*
 * Carries one expanded flag across view state save and restore, written as a single byte after the
 * parent state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** Saved view state that holds a single flag. */
public final class ExpandableSavedState extends View.BaseSavedState {
  public static final Parcelable.Creator<ExpandableSavedState> CREATOR = new SavedStateCreator(2);

  public boolean expanded;

  public ExpandableSavedState(Parcelable superState) {
    super(superState);
  }

  public ExpandableSavedState(Parcel in) {
    super(in);
    // Must read in the order writeToParcel wrote: parent state first, then the flag byte. Any
    // nonzero byte reads as true.
    expanded = in.readByte() != 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeByte((byte) (expanded ? 1 : 0));
  }
}
