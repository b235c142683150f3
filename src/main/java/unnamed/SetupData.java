/*
 * Stream setup values: kind and flag are fixed at construction, and format stays null until it is
 * assigned.
 */
package unnamed;

/** What a stream's headers set up: format is set once the headers are read. */
public final class SetupData {
    public final int kind;
    public final boolean flag;
    public Attachment format;

    public SetupData(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
