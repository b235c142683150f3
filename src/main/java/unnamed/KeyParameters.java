/*
 * An abstract key that exposes its output prefix and its parameters, both supplied by subclasses.
 */
package unnamed;

/**
 * A key whose parameters fix the output prefix that its outputs carry.
 */
public abstract class KeyParameters extends EntryKey {
    public abstract ByteArrayWrapper getOutputPrefix();

    public abstract Object getParameters();
}
