/*
 * Splits an audio elementary stream into frames and passes them to a track output: variant 0 looks
 * for AC-3 frames with a 128-byte header buffer, variant 1 for AC-4 frames with a 16-byte one.
 * consume runs a three-state machine held in readState across calls: 0 hunts for the sync word, 1
 * gathers the header and parses it, and 2 copies the rest of the frame and then writes its sample
 * metadata. publish must run before consume so that output is set, and setStartTimeUs must supply
 * a time before the first frame is complete. reset returns the reader to the sync hunt.
 */
package unnamed;

public final class AudioElementaryReader implements ElementaryStreamReader {
   public final BitBuffer scratchBuffer;
   public final ParsableBuffer scratchData;
   public final String language;
   public final int selectionFlags;
   public StreamOutput output;
   public int variant;
   /**
    * Presentation time of the next frame in microseconds; -9223372036854775807 marks it as not yet
    * set.
    */
   public long timeUs;
   /**
    * Bytes of the current frame taken so far, counted across both the header and body states.
    */
   public int bytesRead;
   public String formatId;
   public Attachment format;
   /**
    * True when the last byte read was the first sync byte, so a sync word split across two consume
    * calls is still found.
    */
   public boolean headerSeen;
   public long frameDurationUs;
   /**
    * Whole frame length from the parsed header, header bytes included.
    */
   public int frameSize;
   public int readState;

   public AudioElementaryReader() {
      // Defaults to variant 0 (AC-3) with no language and no selection flags.
      this(null, 0, 0);
   }

   @Override
   public final void publish(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
      // Both branches register the same way: a new id is generated first, its formatId is kept for
      // later formats, and a track is opened under its trackId.
      switch(this.variant) {
      case 0:
         idGenerator.generateNewId();
         idGenerator.checkIdGenerated();
         this.formatId = idGenerator.formatId;
         idGenerator.checkIdGenerated();
         this.output = extractorOutput.track(idGenerator.trackId, 1);
         return;
      default:
         idGenerator.generateNewId();
         idGenerator.checkIdGenerated();
         this.formatId = idGenerator.formatId;
         idGenerator.checkIdGenerated();
         this.output = extractorOutput.track(idGenerator.trackId, 1);
         return;
      }
   }

   @Override
   public final void consume(ParsableBuffer data) {
      switch(this.variant) {
      case 0:
         Assertions.checkNotNull(this.output);
         // A state left unfinished when the input runs out resumes on the next call, because
         // readState and bytesRead persist.
         while(data.bytesLeft() > 0) {
            switch(this.readState) {
            case 0:
               // Look for the AC-3 sync word 0x0B77.
               while(data.bytesLeft() > 0) {
                  if(!this.headerSeen) {
                     // 11 is 0x0B, the first sync byte; the next byte is then tested for 119
                     // (0x77).
                     this.headerSeen = data.readUnsignedByte() == 11;
                     continue;
                  }
                  int value = data.readUnsignedByte();
                  if(value == 119) {
                     this.headerSeen = false;
                     this.readState = 1;
                     byte[] header = this.scratchData.data;
                     // The header buffer starts with the sync bytes already consumed, and
                     // bytesRead = 2 resumes the fill after them.
                     header[0] = 11;
                     header[1] = 119;
                     this.bytesRead = 2;
                     break;
                  }

                  // A failed second byte may itself be 0x0B, so it can start the next sync
                  // attempt.
                  this.headerSeen = value == 11;
               }
               break;
            case 1: {
               byte[] header = this.scratchData.data;
               // Fills the header up to 128 bytes over as many calls as needed; for example, with
               // 2 bytes held and 50 available, all 50 are copied and the state waits for more.
               int toRead = Math.min(data.bytesLeft(), 128 - this.bytesRead);
               data.readBytes(this.bytesRead, header, toRead);
               this.bytesRead += toRead;
               if(this.bytesRead < 128) {
                  continue;
               }

               this.scratchBuffer.setPosition(0);
               Ac3Header frameInfo = Assertions.parseAc3Header(this.scratchBuffer);
               // A format is built and sent only for the first frame or when the channel count,
               // sample rate or mime type changes, so output.format is not called for every frame.
               if(this.format == null || frameInfo.channelCount != this.format.channelCount || frameInfo.sampleRate != this.format.sampleRate || !AndroidVersion.areEqual(frameInfo.mimeType, this.format.sampleMimeType)) {
                  RequestBuilder builder = new RequestBuilder();
                  builder.id = this.formatId;
                  builder.sampleMimeType = MimeTypeUtil.normalize(frameInfo.mimeType);
                  builder.channelCount = frameInfo.channelCount;
                  builder.sampleRate = frameInfo.sampleRate;
                  builder.language = this.language;
                  builder.selectionFlags = this.selectionFlags;
                  builder.averageBitrate = frameInfo.bitrate;
                  // Peak bitrate is set only for audio/ac3; any other mime type carries just the
                  // average.
                  if("audio/ac3".equals(frameInfo.mimeType)) {
                     builder.peakBitrate = frameInfo.bitrate;
                  }

                  this.format = new Attachment(builder);
                  this.output.format(this.format);
               }

               this.frameSize = frameInfo.frameSize;
               // For example, 1536 samples at 48000 Hz give 1536 * 1000000 / 48000 = 32000 µs per
               // frame.
               this.frameDurationUs = frameInfo.sampleCount * 1000000L / this.format.sampleRate;
               this.scratchData.setPosition(0);
               // The buffered header goes out as the start of the sample, so the body state counts
               // on from 128 rather than zero.
               this.output.sampleData(this.scratchData, 128, 0);
               this.readState = 2;
               break;
            }
            case 2: {
               // For example, a frameSize of 1792 with 128 bytes taken still needs 1664; a shorter
               // input is copied and the frame completes on a later call.
               int toRead = Math.min(data.bytesLeft(), this.frameSize - this.bytesRead);
               this.output.sampleData(data, toRead, 0);
               this.bytesRead += toRead;
               if(this.bytesRead != this.frameSize) {
                  continue;
               }

               // Fails if no start time was set since construction or reset.
               Assertions.checkState(this.timeUs != -9223372036854775807L);
               this.output.sampleMetadata(this.timeUs, 1, this.frameSize, 0, (byte[])null);
               this.timeUs += this.frameDurationUs;
               this.readState = 0;
               break;
            }
            }
         }
         return;
      default:
         Assertions.checkNotNull(this.output);
         while(data.bytesLeft() > 0) {
            switch(this.readState) {
            case 0:
               // Look for the AC-4 sync word 0xAC40 or 0xAC41.
               while(data.bytesLeft() > 0) {
                  if(!this.headerSeen) {
                     // 172 is 0xAC, the first AC-4 sync byte; 64 and 65 (0x40, 0x41) are the
                     // accepted second bytes.
                     this.headerSeen = data.readUnsignedByte() == 172;
                     continue;
                  }
                  int value = data.readUnsignedByte();
                  // Set before the match test so that a repeated 0xAC can restart the sync, as in
                  // 0xAC 0xAC 0x40.
                  this.headerSeen = value == 172;
                  if(value != 64 && value != 65) {
                     continue;
                  }

                  boolean hasCrc = value == 65;
                  this.readState = 1;
                  byte[] header = this.scratchData.data;
                  // -84 is 0xAC as a signed byte.
                  header[0] = -84;
                  header[1] = (byte)(hasCrc ? 65 : 64);
                  this.bytesRead = 2;
                  break;
               }
               break;
            case 1: {
               byte[] header = this.scratchData.data;
               int toRead = Math.min(data.bytesLeft(), 16 - this.bytesRead);
               data.readBytes(this.bytesRead, header, toRead);
               this.bytesRead += toRead;
               if(this.bytesRead < 16) {
                  continue;
               }

               this.scratchBuffer.setPosition(0);
               Ac4Header frameInfo = Ac4Parser.parseHeader(this.scratchBuffer);
               // The AC-4 format always has two channels and audio/ac4, so only the first frame or
               // a sample-rate change rebuilds it.
               if(this.format == null || 2 != this.format.channelCount || frameInfo.sampleRate != this.format.sampleRate || !"audio/ac4".equals(this.format.sampleMimeType)) {
                  RequestBuilder builder = new RequestBuilder();
                  builder.id = this.formatId;
                  builder.sampleMimeType = MimeTypeUtil.normalize("audio/ac4");
                  builder.channelCount = 2;
                  builder.sampleRate = frameInfo.sampleRate;
                  builder.language = this.language;
                  builder.selectionFlags = this.selectionFlags;
                  this.format = new Attachment(builder);
                  this.output.format(this.format);
               }

               this.frameSize = frameInfo.frameSize;
               this.frameDurationUs = frameInfo.sampleCount * 1000000L / this.format.sampleRate;
               this.scratchData.setPosition(0);
               // Sends the 16 header bytes as the start of the sample, leaving bytesRead at 16 for
               // the body state.
               this.output.sampleData(this.scratchData, 16, 0);
               this.readState = 2;
               break;
            }
            case 2: {
               int toRead = Math.min(data.bytesLeft(), this.frameSize - this.bytesRead);
               this.output.sampleData(data, toRead, 0);
               this.bytesRead += toRead;
               if(this.bytesRead != this.frameSize) {
                  continue;
               }

               Assertions.checkState(this.timeUs != -9223372036854775807L);
               this.output.sampleMetadata(this.timeUs, 1, this.frameSize, 0, (byte[])null);
               this.timeUs += this.frameDurationUs;
               this.readState = 0;
               break;
            }
            }
         }
         return;
      }
   }

   @Override
   public final void setStartTimeUs(int flags, long timeUs) {
      // Only the time is kept; flags are ignored.
      this.timeUs = timeUs;
   }

   @Override
   public final void onFlag(boolean flag) {
   }

   private void onFlagAc3(boolean flag) {
   }

   private void onFlagAc4(boolean flag) {
   }

   @Override
   public final void reset() {
      // Drops any partial frame or sync match and clears the time, so setStartTimeUs is needed
      // again before a frame can complete.
      this.readState = 0;
      this.bytesRead = 0;
      this.headerSeen = false;
      this.timeUs = -9223372036854775807L;
   }

   /**
    * Variant 1 gets a 16-byte header buffer for AC-4; any other value gets 128 bytes for AC-3.
    */
   public AudioElementaryReader(String language, int selectionFlags, int variant) {
      this.variant = variant;
      switch(variant) {
      case 1:
         this.scratchBuffer = new BitBuffer(16, new byte[16]);
         // scratchData is built on scratchBuffer's array, so header bytes written through
         // scratchData are parsed through scratchBuffer.
         this.scratchData = new ParsableBuffer(this.scratchBuffer.data);
         this.readState = 0;
         this.bytesRead = 0;
         this.headerSeen = false;
         this.timeUs = -9223372036854775807L;
         this.language = language;
         this.selectionFlags = selectionFlags;
         return;
      default:
         this.scratchBuffer = new BitBuffer(128, new byte[128]);
         this.scratchData = new ParsableBuffer(this.scratchBuffer.data);
         this.readState = 0;
         this.timeUs = -9223372036854775807L;
         this.language = language;
         this.selectionFlags = selectionFlags;
         return;
      }
   }
}
