package unnamed;

public abstract class CharPredicate implements ObjectPredicate
{
	@SuppressWarnings("cast")
	@Override public final boolean apply(Object input) {
		// A non-Character input throws ClassCastException; null throws NullPointerException.
		return matchesChar(((Character) input).charValue());
	}

	/**
	 * Returns {@code true} if {@code c} satisfies this predicate.
	 */
	public abstract boolean matchesChar(char c);
}
