/*
 * Exposes a state object and a StateData value through two getters.
 */
package unnamed;

public interface Stateful {
  Object getState();

  StateData getData();
}
