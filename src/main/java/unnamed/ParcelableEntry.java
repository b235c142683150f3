/*
 * Gives Parcelable entries optional extras: attachment and payload default to null, and the
 * callback setter does nothing.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelableEntry extends Parcelable {
    
    default Attachment getAttachment() {
        return null;
    }
    
    default byte[] getPayloadBytes() {
        return null;
    }
    
    default void setCallback(ParcelWriter callback) {
    }
}
