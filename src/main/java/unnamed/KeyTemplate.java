package unnamed;

/**
 * Describes the key that a key manager is to generate.
 */
public final class KeyTemplate {
}
