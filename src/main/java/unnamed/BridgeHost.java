package unnamed;

/**
 * Hosts the controller whose status panel a StateBridge updates.
 */
public final class BridgeHost {
    public final Controller controller;

    public BridgeHost(Controller controller) {
        this.controller = controller;
    }

    /**
     * Owns the status panel.
     */
    public static final class Controller {
        public final StatusPanel statusPanel = new StatusPanel();
    }
}
