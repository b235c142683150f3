package unnamed;

/** The media metadata that a metadata entry may fill in; the fragments only pass it. */
public final class ParcelWriter {
}
