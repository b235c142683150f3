package unnamed;

/**
 * The answer of the authorization.
 */
public enum AuthorizationState {
    NONE,
    APPROVED,
    PARTIAL,
    REFERRAL,
    REFUSED,
    FORBIDDEN,
    INCIDENT
}
