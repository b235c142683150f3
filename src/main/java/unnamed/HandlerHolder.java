/*
 * Mutable pair of an Android Handler and a value of any type.
 */
package unnamed;

import android.os.Handler;

public final class HandlerHolder {

    public Handler handler;

    public Object value;
}
