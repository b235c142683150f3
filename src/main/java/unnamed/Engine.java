package unnamed;

/**
 * The engine that an EngineHolder keeps.
 */
public final class Engine {
}
