/*
 * A plain mutable holder; both fields stay null until something assigns them.
 */
package unnamed;

/**
 * A merchant account (store) listed in the login reply: its name and its identifier.
 */
public class MerchantAccount {
    public String name;
    public String identifier;
}
