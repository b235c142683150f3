/*
 * Renders an object's class name, followed by a slash and the arity when it is an ArityFunction,
 * as in Name/2.
 */
package unnamed;

/**
 * Describes a lambda by its class and arity.
 */
public final class LambdaToString {
    public static String render(Object lambda) {
        String name = lambda.getClass().getName();
        return lambda instanceof ArityFunction ? name + "/" + ((ArityFunction) lambda).getArity() : name;
    }
}
