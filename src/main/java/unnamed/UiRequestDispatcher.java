/*
 * Logs a UIRequest, converts it to a map with Assertions.toMap, and passes that map to the
 * uiRequest method on the given AuthState's channel. The mode changes only the wording of the
 * first log line.
 */
package unnamed;

import com.sylavex.common.client.callback.UIRequest;

import java.util.Map;

/**
 * Forwards a UI request to Flutter over the method channel.
 */
public final class UiRequestDispatcher implements Runnable {
    public final int mode;
    public final UIRequest request;
    public final AuthState plugin;

    public UiRequestDispatcher(UIRequest request, AuthState plugin, int mode) {
        this.mode = mode;
        this.request = request;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        AuthState plugin = this.plugin;
        UIRequest request = this.request;

        // Mode 0 labels the request as authentication, and every other mode uses the generic
        // UI-request wording. Both branches then do the same logging, conversion and call.
        switch (mode) {
            case 0: {
                StringDecryptor.log("SylavexCallback", "Forwarding authentication request to Flutter");
                // A null request throws NullPointerException here, so nothing is sent.
                StringDecryptor.log("SylavexCallback", "Request type: " + request.getClass().getName());
                StringDecryptor.log("SylavexCallback", "Request object: " + request);

                Map map = Assertions.toMap(request);
                StringDecryptor.log("SylavexCallback", "Request converted to map: " + map);

                plugin.channel.invokeMethod("uiRequest", map);
                return;
            }
            default: {
                StringDecryptor.log("SylavexCallback", "Sending UI request message to Flutter");
                StringDecryptor.log("SylavexCallback", "Request type: " + request.getClass().getName());
                StringDecryptor.log("SylavexCallback", "Request object: " + request);

                // This is the same conversion as in mode 0, so a change to the map format affects
                // both branches.
                Map map = Assertions.toMap(request);
                StringDecryptor.log("SylavexCallback", "Request converted to map: " + map);

                plugin.channel.invokeMethod("uiRequest", map);
                return;
            }
        }
    }
}
