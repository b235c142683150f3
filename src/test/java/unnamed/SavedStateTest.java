/*
 * Checks that the saved states write their fields to a Parcel and read them back in the same
 * order. The helper writes a state and rewinds the parcel so a CREATOR can read it from the start.
 * A SavedStateWithFlags holding an ExpandableSavedState gets back its index, its checked flag and
 * the nested state with its own type and field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    private static Parcel roundTrip(android.os.Parcelable state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Without the rewind the creator would start reading at the end of the written data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void expandedFlagSurvivesAParcelRoundTrip() {
        ExpandableSavedState state = new ExpandableSavedState(AbsSavedState.EMPTY_STATE);
        state.expanded = true;
        Parcel parcel = roundTrip(state);
        ExpandableSavedState restored = ExpandableSavedState.CREATOR.createFromParcel(parcel);
        assertTrue(restored.expanded);
        // The read stops exactly where the writing stopped, so nothing was left unread.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void flagsFollowTheNestedStateInARoundTrip() {
        ExpandableSavedState inner = new ExpandableSavedState(AbsSavedState.EMPTY_STATE);
        inner.expanded = true;
        SavedStateWithFlags state = new SavedStateWithFlags(inner);
        state.index = 12;
        state.checked = true;
        SavedStateWithFlags restored = SavedStateWithFlags.CREATOR.createFromParcel(roundTrip(state));
        // The nested state comes back as an ExpandableSavedState with its flag, not as a bare
        // superState.
        assertTrue(((ExpandableSavedState) restored.superState).expanded);
        assertEquals(12, restored.index);
        assertTrue(restored.checked);
    }
}
