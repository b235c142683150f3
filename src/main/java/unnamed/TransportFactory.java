/*
 * Abstract builder whose subclasses create a Connection from an Android context, looper, keyset
 * data, options and a connection listener.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public abstract class TransportFactory extends AbstractClientBuilder {
    public abstract Connection createTransport(final Context context, final Looper looper, final KeysetData data, final Object extra, final TransportConnectionListener listener, final Options options);

    protected TransportFactory() {
        super(0);
    }
}
