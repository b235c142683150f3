package unnamed;

/**
 * The result of a connection attempt: a status code and the intent that resolves a failure.
 */
public final class Message2 {
    public final int statusCode;
    public final android.app.PendingIntent resolution;

    public Message2(int statusCode, android.app.PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }
}
