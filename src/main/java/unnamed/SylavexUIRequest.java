package unnamed;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;

/**
 * Forwards both constructor forms to UIRequest unchanged, adding no fields or behaviour of its
 * own.
 */
public final class SylavexUIRequest extends UIRequest {
    public SylavexUIRequest(ActionType actionType, String str, long j, MessageCode messageCode) {
        super(actionType, str, j, messageCode);
    }

    public SylavexUIRequest(ActionType actionType, String str, long j, boolean z, String[] strArr, int i, int i2, MessageCode messageCode) {
        super(actionType, str, j, z, strArr, i, i2, messageCode);
    }
}
