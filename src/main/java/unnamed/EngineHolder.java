/*
 * Holds one Engine reference that is fixed at construction.
 */
package unnamed;

public final class EngineHolder {

    public final Engine engine;

    public EngineHolder(Engine engine) {
        this.engine = engine;
    }
}
