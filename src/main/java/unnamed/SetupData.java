package unnamed;

/** What a stream's headers set up: value holds the format once the headers are read. */
public final class SetupData {
    public final int kind;
    public final boolean flag;
    public Object value;

    public SetupData(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
