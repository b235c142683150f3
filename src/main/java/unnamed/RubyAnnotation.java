package unnamed;

/** The ruby text a text style sets; the fragments only carry it. */
public final class RubyAnnotation {
}
