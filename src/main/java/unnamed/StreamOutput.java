/*
 * The sink contract for one track's format, its chunks of sample bytes, and each sample's time,
 * flags, size and offset.
 */
package unnamed;

/** Receives one track's format, sample bytes and sample boundaries. */
public interface StreamOutput {
    void format(Attachment format);

    void sampleData(ParsableBuffer data, int length, int sampleDataPart);

    void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] cryptoData);
}
