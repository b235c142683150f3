/*
 * A Kotlin Function that also reports its arity, its parameter count.
 */
package unnamed;

import kotlin.Function;

public interface ArityFunction extends Function {
    int getArity();
}
