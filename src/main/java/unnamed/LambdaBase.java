/*
 * Stores a fixed arity for the ArityFunction contract, and its toString delegates to
 * LambdaToString, which appends the arity.
 */
package unnamed;

/**
 * Base of compiled lambdas: it keeps the arity.
 */
public abstract class LambdaBase implements ArityFunction {
    private final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public String toString() {
        return LambdaToString.render(this);
    }
}
