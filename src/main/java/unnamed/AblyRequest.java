/*
 * Subclasses decide what addListener does with the ResultCallback it receives.
 */
package unnamed;

/**
 * A request to the Ably service that runs once a listener is given.
 */
public abstract class AblyRequest {
  public abstract void addListener(ResultCallback callback);
}
