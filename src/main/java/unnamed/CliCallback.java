/*
 * Forwards each UICallback method unchanged to the wrapped handler and passes any return value
 * back. This lets the object stand wherever a UICallback is expected.
 */
package unnamed;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.FetchResponse;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionResponse;

/** A UICallback that hands every call on to the application's callback. */
public class CliCallback implements UICallback {

    /**
     * Must be non-null, because every forwarded call dereferences it.
     */
    public final UICallback handler;

    public CliCallback(UICallback handler) {
        this.handler = handler;
    }

    @Override
    public void loginEnded(LoginResponse result) {
        handler.loginEnded(result);
    }

    @Override
    public String postUIRequest(UIRequest request) {
        // This is the only call with a result; the handler's string comes back as is, including
        // null.
        return handler.postUIRequest(request);
    }

    @Override
    public void transactionEnded(TransactionResponse result) {
        handler.transactionEnded(result);
    }

    @Override
    public void fetchLocalTransactionListEnded(FetchResponse result) {
        handler.fetchLocalTransactionListEnded(result);
    }

    @Override
    public void getTerminalInformationEnded(TerminalInformation result) {
        handler.getTerminalInformationEnded(result);
    }
}
