package unnamed;

/**
 * The source of the events that an ItemHolder collects.
 */
public interface EventSource {
}
