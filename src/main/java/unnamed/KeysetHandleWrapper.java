/*
 * A builder over a Keyset that returns the base class's defaultInstance as its keyset and clones
 * through cloneBuilder.
 */
package unnamed;

final public class KeysetHandleWrapper extends AbstractMessageBuilder
        implements CloneableBuilder {

    public KeysetHandleWrapper(Keyset keyset) {
        super(keyset);
    }

    @Override
    public Keyset getKeyset() {
        return defaultInstance;
    }

    @Override
    public Object clone() { return cloneBuilder(); }
}
