/*
 * onResult overwrites capabilities on each call, so only the latest report is kept.
 */
package unnamed;

/**
 * Told the audio capabilities that an HDMI plug broadcast reports for its source.
 */
public class ReceiverCallback {
    public Object sourceType;
    public Object sourceId;
    public int[] capabilities;

    public void onResult(int[] capabilities) {
        this.capabilities = capabilities;
    }
}
