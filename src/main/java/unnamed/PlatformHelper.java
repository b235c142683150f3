package unnamed;

public final class PlatformHelper {
    private PlatformHelper() {}

    /** Throws MalformedDataException with the message when the container data breaks a rule. */
    public static void checkInput(String message, boolean expression) throws MalformedDataException {
        if (!expression) {
            throw new MalformedDataException(message);
        }
    }
}
