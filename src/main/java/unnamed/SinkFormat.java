/*
 * A marker type whose only instance is UNSET, so it is compared by identity.
 */
package unnamed;

/** The output format of a video sink; UNSET until one is known. */
public final class SinkFormat {
    public static final SinkFormat UNSET = new SinkFormat();

    private SinkFormat() {}
}
