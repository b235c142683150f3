package unnamed;

/**
 * The owner of a nested saved state; its class loader reads that state back.
 */
public final class ParcelableHolder {
}
