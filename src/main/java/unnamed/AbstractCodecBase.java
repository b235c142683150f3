/*
 * Declares an abstract base type that implements EventHandler and adds no members of its own.
 */
package unnamed;

public abstract class AbstractCodecBase implements EventHandler {
}
