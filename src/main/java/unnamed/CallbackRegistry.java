package unnamed;

/**
 * The network connectivity a connection listens to, set on its network.
 */
public class CallbackRegistry extends ConnectionCallback {
}
