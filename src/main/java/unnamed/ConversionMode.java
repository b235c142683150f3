/*
 * Has only the CONVERTED constant, whose ordinal is 0.
 */
package unnamed;

/**
 * Whether the amount was converted to the card's currency (DCC).
 */
public enum ConversionMode {
    CONVERTED
}
