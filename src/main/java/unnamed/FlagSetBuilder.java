package unnamed;

/** Collects the event flags raised for one listener; the fragments only create it. */
public final class FlagSetBuilder {
}
