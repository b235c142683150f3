/*
 * Plain mutable fields. length is kept apart from value and is not checked against it.
 */
package unnamed;

/**
 * One BER-TLV element: its tag bytes packed big-endian in an int, the length and the value bytes.
 */
public class Tlv {
    public int tag;
    public int length;
    public byte[] value;
}
