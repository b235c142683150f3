package unnamed;

/**
 * Base of the font loaders.
 */
public abstract class FontLoaderBase {
}
