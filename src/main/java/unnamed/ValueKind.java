/*
 * An enumeration with a single constant, BINARY.
 */
package unnamed;

/**
 * The MessagePack type of a value.
 */
public enum ValueKind {
    BINARY
}
