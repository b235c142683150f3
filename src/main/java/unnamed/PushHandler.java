package unnamed;

/**
 * The Ably plugin's push side: where push activation results go.
 */
public class PushHandler {
    public Object activationCallbacks;

    public PushHandler(PushActivationCallbacks activationCallbacks) {
        this.activationCallbacks = activationCallbacks;
    }
}
