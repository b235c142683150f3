/*
 * Asks a CodecSelector for the decoders of a format's sample MIME type and returns them as an
 * immutable list.
 */
package unnamed;

public final class CodecLookup {
    private CodecLookup() {}

    /** The decoders the selector gives for the format's sample MIME type; none without one. */
    public static ImmutableSampleList findDecoders(CodecSelector selector, Attachment format, boolean secure, boolean tunneling) throws CodecQueryException {
        // Without a MIME type no query is made, and the shared empty list is returned.
        if (format.sampleMimeType == null) {
            return ImmutableSampleList.EMPTY;
        }
        // A CodecQueryException from the selector propagates to the caller unchanged.
        return ImmutableList.copyOf(selector.getDecoders(format.sampleMimeType, secure, tunneling));
    }
}
