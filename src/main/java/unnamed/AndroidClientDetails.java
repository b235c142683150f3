/*
 * Immutable value whose equals and hashCode use the same three fields, so equal details hash alike
 * and work as map keys; a null model or manufacturer is allowed.
 */
package unnamed;

import java.util.Objects;

/**
 * The Android device a log upload comes from.
 */
public final class AndroidClientDetails {
    public final int sdkVersion;
    public final String model;
    public final String manufacturer;

    public AndroidClientDetails(int sdkVersion, String model, String manufacturer) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof AndroidClientDetails)) {
            return false;
        }
        AndroidClientDetails other = (AndroidClientDetails) o;
        return sdkVersion == other.sdkVersion && Objects.equals(model, other.model)
                && Objects.equals(manufacturer, other.manufacturer);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the int and accepts null fields.
        return Objects.hash(sdkVersion, model, manufacturer);
    }

    @Override
    public String toString() {
        return "AndroidClientInfo{sdkVersion=" + sdkVersion + ", model=" + model + ", manufacturer=" + manufacturer + "}";
    }
}
