package unnamed;

/**
 * The terminal's answer to a display request.
 */
public final class UiRequestEnded {
}
