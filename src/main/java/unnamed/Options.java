package unnamed;

/**
 * The options an API client is built with.
 */
public interface Options {
}
