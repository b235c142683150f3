/*
 * Stores the latest phase and status codes; each update replaces the previous value.
 */
package unnamed;

/**
 * Shows the current phase and status codes of a running task.
 */
public final class StatusPanel {
    public int phase;
    public int status;

    public void updatePhase(int phase) {
        this.phase = phase;
    }

    public void updateStatus(int status) {
        this.status = status;
    }
}
