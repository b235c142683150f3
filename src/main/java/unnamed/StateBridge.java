/*
 * Lifecycle listener that, on any state change, sets the host controller's status panel to phase 2
 * and status 22, whatever the source or event.
 */
package unnamed;

public final class StateBridge implements StateListener {
    public final BridgeHost host;

    public StateBridge(BridgeHost host) {
        this.host = host;
    }

    @Override
    public final void onStateChanged(StateSource source, LifecycleEvent event) {
        StatusPanel statusPanel = this.host.controller.statusPanel;
        statusPanel.updatePhase(2);
        statusPanel.updateStatus(22);
    }
}
