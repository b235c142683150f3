package unnamed

/**
 * Dart's answer to the authentication request that waits in AuthState; null until it comes.
 */
object AuthenticationState {
    @Volatile
    var response: Boolean? = null
}
