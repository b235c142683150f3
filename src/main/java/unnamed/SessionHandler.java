/*
 * Holds one mutable active flag, false until setActive is called with true.
 */
package unnamed;

/**
 * A session that a posted task turns active.
 */
public class SessionHandler {
    public boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
