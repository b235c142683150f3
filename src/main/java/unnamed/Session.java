/*
 * A media session that recounts its published tracks only when it is marked dirty.
 */
package unnamed;

/**
 * A media session; update() publishes its streams once they changed.
 */
public class Session {
    public final Registry registry = new Registry();
    public boolean dirty;
    public int published;

    public void update() {
        if (dirty) {
            // Clearing the flag first means repeat calls do nothing until dirty is set again.
            dirty = false;
            published = registry.tracks.byId.size();
        }
    }
}
