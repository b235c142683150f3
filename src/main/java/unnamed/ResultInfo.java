/*
 * A value record of two ints and four nullable strings that can travel through a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order (status, count, label,
 * text, tag, value); changing one without the other shifts every later field. equals and hashCode
 * cover all six fields, so equal records hash equally.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class ResultInfo implements Parcelable {
    public static final Parcelable.Creator<ResultInfo> CREATOR = new ParcelCreator(18);
    public final String label;
    public final String tag;
    public final String text;
    public final int count;
    public final int status;
    public final String value;

    public ResultInfo(int status, int count, String label, String text, String tag, String value) {
        this.status = status;
        this.count = count;
        this.label = label;
        this.text = text;
        this.tag = tag;
        this.value = value;
    }

    @Override
    public final int describeContents() {
        // 0 declares no special objects, such as file descriptors, in the flattened form.
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ResultInfo.class != obj.getClass()) {
            return false;
        }
        ResultInfo resultInfo = (ResultInfo) obj;
        // TextUtils.equals treats two null strings as equal and a null and a non-null string as
        // different.
        if ((this.status == resultInfo.status) && (this.count == resultInfo.count) && TextUtils.equals(this.label, resultInfo.label) && TextUtils.equals(this.text, resultInfo.text) && TextUtils.equals(this.tag, resultInfo.tag) && TextUtils.equals(this.value, resultInfo.value)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, status 2 and count 5 give 67; with all strings null this becomes 2077, then
        // 64387, then 1995997, then 61875907. Large values wrap around in int arithmetic.
        int countsHash = (this.status * 31) + this.count;
        String label = this.label;
        int labelHash = (countsHash * 31) + (label != null ? label.hashCode() : 0);
        String text = this.text;
        int textHash = (labelHash * 31) + (text != null ? text.hashCode() : 0);
        String tag = this.tag;
        int tagHash = (textHash * 31) + (tag != null ? tag.hashCode() : 0);
        String value = this.value;
        return (tagHash * 31) + (value != null ? value.hashCode() : 0);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.status);
        parcel.writeInt(this.count);
        parcel.writeString(this.label);
        parcel.writeString(this.text);
        parcel.writeString(this.tag);
        parcel.writeString(this.value);
    }

    public ResultInfo(Parcel parcel) {
        // Reads must follow exactly the order used in writeToParcel.
        this.status = parcel.readInt();
        this.count = parcel.readInt();
        this.label = parcel.readString();
        this.text = parcel.readString();
        this.tag = parcel.readString();
        this.value = parcel.readString();
    }
}
