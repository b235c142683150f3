/*
 * Holds the state machine and the token handler; onError ends the ACTIVATE event with the error's
 * reason.
 */
package unnamed;

/**
 * Waits for the push token: hands it to the activation context, or ends the activation with an error.
 */
public final class RegistrationListener {
  public final TokenHandler registrationHandler;
  public final ActivationStateMachine stateMachine;

  public RegistrationListener(ActivationStateMachine stateMachine, TokenHandler registrationHandler) {
    this.stateMachine = stateMachine;
    this.registrationHandler = registrationHandler;
  }

  public void onError(ActivationError error) {
    stateMachine.finish(ActivationStateMachine.ACTIVATE, error.reason);
  }
}
