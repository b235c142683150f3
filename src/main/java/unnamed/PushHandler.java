/*
 * Holds only the activation callbacks it is given; it has no behaviour of its own.
 */
package unnamed;

/**
 * The Ably plugin's push side: where push activation results go.
 */
public class PushHandler {
    public PushActivationCallbacks activationCallbacks;

    public PushHandler(PushActivationCallbacks activationCallbacks) {
        this.activationCallbacks = activationCallbacks;
    }
}
