/*
 * Abstract subclass of DelegateBase that adds no members.
 */
package unnamed;

public abstract class AbstractDelegate extends DelegateBase {}
