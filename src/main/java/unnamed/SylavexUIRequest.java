/*
 * A subclass of UIRequest that only forwards its two constructor forms to the parent. One takes an
 * action, message, timeout and code. The other also adds an auth flag, a label list and minimum
 * and maximum lengths.
 */
package unnamed;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;

public final class SylavexUIRequest extends UIRequest {
    public SylavexUIRequest(ActionType actionType, String message, long timeoutMs, MessageCode messageCode) {
        super(actionType, message, timeoutMs, messageCode);
    }

    public SylavexUIRequest(ActionType actionType, String message, long timeoutMs, boolean authNeeded, String[] labelList, int minLength, int maxLength, MessageCode messageCode) {
        super(actionType, message, timeoutMs, authNeeded, labelList, minLength, maxLength, messageCode);
    }
}
