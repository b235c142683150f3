/*
 * Holds one shared platform TransitionImpl; the class cannot be instantiated.
 */
package unnamed;

/**
 * The transition frameworks fragments can use.
 */
public final class TransitionImpls {
    public static final TransitionImpl platformImpl = new TransitionImpl();

    private TransitionImpls() {
    }
}
