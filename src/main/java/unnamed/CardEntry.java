/*
 * Holds manually keyed card data. The card fields are fixed at construction, while the two receipt
 * texts stay mutable so they can be set afterward.
 */
package unnamed;

/**
 * Card data keyed in by hand: the card number and expiry date (MMYY), or the reference of a
 * reservation, which is sent as the track; headerText and footerText are the receipt lines around
 * it.
 */
public class CardEntry {
    public final String accountNumber;
    public final String expirationDate;
    public final String track;
    public final int type;
    public String headerText;
    public String footerText;

    public CardEntry(String accountNumber, String expirationDate, String reference, int type) {
        this.accountNumber = accountNumber;
        this.expirationDate = expirationDate;
        // The reference parameter is kept in track; the class has no separate reference field.
        this.track = reference;
        this.type = type;
    }
}
