/*
 * An immutable key and value pair that can travel in a Parcel. writeToParcel writes the key, then
 * the value, as strings, and CREATOR reads them back in that same order. Equality and hashing use
 * both fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A metadata entry from a Vorbis comment: KEY=value. */
public final class VorbisComment implements ParcelableEntry {
    public static final Parcelable.Creator<VorbisComment> CREATOR = new Parcelable.Creator<VorbisComment>() {
        @Override
        public VorbisComment createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first string read becomes the key,
            // matching the order writeToParcel uses.
            return new VorbisComment(parcel.readString(), parcel.readString());
        }

        @Override
        public VorbisComment[] newArray(int size) {
            return new VorbisComment[size];
        }
    };

    public final String key;
    public final String value;

    public VorbisComment(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(key);
        parcel.writeString(value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VorbisComment && key.equals(((VorbisComment) obj).key) && value.equals(((VorbisComment) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // Renders the entry with a fixed prefix; for example, key TITLE and value Song give VC:
        // TITLE=Song.
        return "VC: " + key + "=" + value;
    }
}
