/*
 * Adds nothing of its own; all behavior comes from FontLoaderBase.
 */
package unnamed;

public final class TypefaceLoader extends FontLoaderBase {
}
