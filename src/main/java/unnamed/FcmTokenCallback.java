/*
 * Routes the outcome of a push-token request into device activation. A token is stored as the FCM
 * registration token on the listener's handler. A failure is logged with its exception and
 * reported to the listener as an ActivationError.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Callback;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.RegistrationToken;

public final class FcmTokenCallback implements Callback<String> {
    public final RegistrationListener registrationListener;

    public FcmTokenCallback(RegistrationListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    @Override
    public final void onSuccess(String result) {
        Log.i("AblyActivation", "getInstanceId completed with new token");
        this.registrationListener.registrationHandler.setRegistrationToken(RegistrationToken.Type.FCM, result);
    }

    @Override
    public final void onError(ErrorInfo reason) {
        Log.e("AblyActivation", "getInstanceId failed", AblyException.fromErrorInfo(reason));
        this.registrationListener.onError(new ActivationError(reason));
    }
}
