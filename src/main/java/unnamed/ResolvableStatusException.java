package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * A failed call whose status carries the intent that resolves it.
 */
public class ResolvableStatusException extends StatusException {

    public ResolvableStatusException(Status status) {
        super(status);
    }
}
