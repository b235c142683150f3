/*
 * Holds the per-stream state shared by Ogg format readers: a packet reader, output targets,
 * granule positions, setup data and a state code. Subclasses supply readGranule and readHeaders.
 */
package unnamed;

public abstract class OggStreamReader {
    public final OggPacketReader packetReader = new OggPacketReader();
    public StreamOutput trackOutput;
    public ExtractorOutput extractorOutput;
    public SetupData setupData;
    public SetupData scratch;
    public long targetGranule;
    public long currentGranule;
    public long pageSequence;
    public long sampleBytes;
    public int state;
    public int sampleRate;
    public int pendingBytes;
    public boolean seenFirstPacket;
    public boolean seenHeaders;

    public OggStreamReader() {
        this.scratch = new SetupData(25, false);
    }

    public void setCurrentGranule(long value) {
        this.currentGranule = value;
    }

    /**
     * true restarts at state 0 with fresh scratch setup data and page sequence 0; false keeps them
     * and moves to state 1. Both set the target granule to -1 and the current granule to 0.
     */
    public void reset(boolean headerOnly) {
        if (headerOnly) {
            this.scratch = new SetupData(25, false);
            this.pageSequence = 0L;
            this.state = 0;
        } else {
            this.state = 1;
        }
        this.targetGranule = -1L;
        this.currentGranule = 0L;
    }

    public abstract long readGranule(ParsableBuffer buffer);

    public abstract boolean readHeaders(ParsableBuffer packet, long position, SetupData setup) throws ParserException;
}
