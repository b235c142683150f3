/*
 * Seven values whose declaration order matters, since callers pick labels by ordinal.
 */
package unnamed;

/**
 * The languages of the SDK's messages. UiMessages and BluetoothConnection pick labels by
 * ordinal, with ordinal 2 taking the default pair.
 */
public enum Language {
    FIRST,
    SECOND,
    DEFAULT,
    THIRD,
    FOURTH,
    FIFTH,
    REGIONAL
}
