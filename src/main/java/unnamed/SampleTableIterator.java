package unnamed;

public final class SampleTableIterator {

    public int chunkSampleStart;

    public long sampleOffset;

    public int nextChunkIndex;

    public final ParsableBuffer chunkTable;

    public final ParsableBuffer sampleSizeTable;

    public final boolean largeOffsets;

    public final int sampleCount;

    public int chunksRemaining;

    public int sampleIndex = -1;

    /**
     * Both tables skip a 12-byte header before their entry count. The first chunk entry must start
     * at 1.
     */
    public SampleTableIterator(ParsableBuffer parsableBuffer, ParsableBuffer parsableBuffer2, boolean z) throws MalformedDataException {
        this.chunkTable = parsableBuffer;
        this.sampleSizeTable = parsableBuffer2;
        this.largeOffsets = z;
        parsableBuffer2.setPosition(12);
        this.sampleCount = parsableBuffer2.readUnsignedIntToInt();
        parsableBuffer.setPosition(12);
        this.chunksRemaining = parsableBuffer.readUnsignedIntToInt();
        PlatformHelper.checkInput("first_chunk must be 1", parsableBuffer.readInt() == 1);
    }

    /* Moves to the next entry; returns false once all entries have been read. */
    public final boolean advance() {
        int i = this.sampleIndex;
        int i2 = i + 1;
        this.sampleIndex = i2;
        if (i2 == this.sampleCount) {
            return false;
        }
        long offset = this.largeOffsets ? this.sampleSizeTable.readUnsignedLongToLong() : this.sampleSizeTable.readUnsignedInt();
        this.sampleOffset = offset;
        if (this.sampleIndex == this.nextChunkIndex) {
            this.chunkSampleStart = this.chunkTable.readUnsignedIntToInt();
            this.chunkTable.skipBytes(4);
            int i3 = this.chunksRemaining - 1;
            this.chunksRemaining = i3;
            // Turns the 1-based start into an index, so 3 becomes 2. After the last entry, -1
            // never matches again.
            this.nextChunkIndex = i3 > 0 ? this.chunkTable.readUnsignedIntToInt() - 1 : -1;
        }
        return true;
    }
}
