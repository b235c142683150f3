package unnamed;

/** The DRM initialization data of a format; the fragments only carry it. */
public final class Transformer {
}
