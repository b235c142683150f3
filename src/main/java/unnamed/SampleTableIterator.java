/*
 * Walks the chunks of an MP4 sample table, pairing each chunk's file offset from the chunk offset
 * table with its samples-per-chunk count from the sample-to-chunk table. The constructor reads the
 * entry counts of both tables and leaves each buffer at its first entry. Each advance call then
 * reads one chunk offset and, when a new sample-to-chunk run starts at that chunk, the run's
 * samples-per-chunk value. advance must be called before samplesPerChunk or chunkOffset is read.
 */
package unnamed;

public final class SampleTableIterator {

    public int samplesPerChunk;

    public long chunkOffset;

    public int nextSamplesPerChunkChangeIndex;

    public final ParsableBuffer samplesToChunkTable;

    public final ParsableBuffer chunkOffsetTable;

    public final boolean largeOffsets;

    public final int chunkCount;

    public int remainingSamplesPerChunkChanges;

    public int chunkIndex = -1;

    public SampleTableIterator(ParsableBuffer samplesToChunkTable, ParsableBuffer chunkOffsetTable, boolean largeOffsets) throws MalformedDataException {
        this.samplesToChunkTable = samplesToChunkTable;
        this.chunkOffsetTable = chunkOffsetTable;
        this.largeOffsets = largeOffsets;
        // Offset 12 skips the 8-byte box header and the 4-byte version and flags, which lands on
        // the entry count.
        chunkOffsetTable.setPosition(12);
        this.chunkCount = chunkOffsetTable.readUnsignedIntToInt();
        samplesToChunkTable.setPosition(12);
        this.remainingSamplesPerChunkChanges = samplesToChunkTable.readUnsignedIntToInt();
        // The first sample-to-chunk run has to start at chunk 1.
        PlatformHelper.checkInput("first_chunk must be 1", samplesToChunkTable.readInt() == 1);
    }

    /* Moves to the next chunk; returns false once all chunks have been read. */
    public final boolean advance() {
        // chunkIndex starts at -1, so the first call moves to chunk 0. Once the index reaches
        // chunkCount, the method returns false without reading anything.
        int nextIndex = this.chunkIndex + 1;
        this.chunkIndex = nextIndex;
        if (nextIndex == this.chunkCount) {
            return false;
        }
        this.chunkOffset = this.largeOffsets ? this.chunkOffsetTable.readUnsignedLongToLong() : this.chunkOffsetTable.readUnsignedInt();
        // nextSamplesPerChunkChangeIndex starts at 0, so chunk 0 always reads the first run. The 4
        // skipped bytes are the sample description index, and the next entry's 1-based first_chunk
        // minus 1 gives the next change. Example: runs that start at chunks 1 and 5 change
        // samplesPerChunk at indices 0 and 4. When no runs remain, the index becomes -1, which
        // never matches.
        if (this.chunkIndex == this.nextSamplesPerChunkChangeIndex) {
            this.samplesPerChunk = this.samplesToChunkTable.readUnsignedIntToInt();
            this.samplesToChunkTable.skipBytes(4);
            int remaining = this.remainingSamplesPerChunkChanges - 1;
            this.remainingSamplesPerChunkChanges = remaining;
            this.nextSamplesPerChunkChangeIndex = remaining > 0 ? this.samplesToChunkTable.readUnsignedIntToInt() - 1 : -1;
        }
        return true;
    }
}
