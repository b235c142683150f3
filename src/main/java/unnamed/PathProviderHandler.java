/*
 * Message handler that routes every incoming message to one of the static dispatch methods on
 * Messages.PathProviderApi. The methodId fixed at construction picks the method, and each dispatch
 * receives the api, the message and the reply.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.pathprovider.Messages;

public final class PathProviderHandler implements BasicMessageChannel.MessageHandler {

    public final int methodId;

    public final Messages.PathProviderApi api;

    public PathProviderHandler(Messages.PathProviderApi pathProviderApi, int methodId) {
        this.methodId = methodId;
        this.api = pathProviderApi;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // methodId values 0 to 5 select g, d, b, c, f and a in that order. Any other value,
        // negative ones included, selects e.
        switch (this.methodId) {
            case 0:
                Messages.PathProviderApi.g(this.api, message, reply);
                break;
            case 1:
                Messages.PathProviderApi.d(this.api, message, reply);
                break;
            case 2:
                Messages.PathProviderApi.b(this.api, message, reply);
                break;
            case 3:
                Messages.PathProviderApi.c(this.api, message, reply);
                break;
            case 4:
                Messages.PathProviderApi.f(this.api, message, reply);
                break;
            case 5:
                Messages.PathProviderApi.a(this.api, message, reply);
                break;
            default:
                Messages.PathProviderApi.e(this.api, message, reply);
                break;
        }
    }
}
