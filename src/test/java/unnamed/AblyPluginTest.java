/*
 * Drives the plugin as Dart would. call() dispatches a MethodCall carrying handle and message
 * arguments on the plugin channel, pumps the main looper until an answer arrives, and returns the
 * answer list. success() accepts only a one-element list and unwraps it, while errors come back as
 * lists of code text, message and, in some cases, a details map. Calls from the platform to Dart
 * are captured in toDart by method name. create() points the client options at the AblyService
 * started for the test, without TLS, and returns the new client's handle. After each test,
 * resetAblyClients is called so registered clients do not carry over into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ablyservice.AblyService;
import com.example.kiosk.MainActivity;
import io.ably.lib.realtime.ConnectionState;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Dart's calls on "io.ably.flutter.plugin", through the registered plugin, against the Ably service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AblyPluginTest {
    private static final String CHANNEL = "io.ably.flutter.plugin";
    /**
     * A field initializer, so each test instance starts its own service; port() is where the
     * clients connect.
     */
    private final AblyService service = AblyService.start();
    /**
     * Keyed by method name, so a later call to the same method replaces the earlier arguments.
     */
    private final Map<String, Object> toDart = new LinkedHashMap<>();
    private DartExecutor dart;

    @Before
    public void launch() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // This Dart side only records and never replies; a later test swaps in one that does.
        dart.setDartSide((channel, message, reply) -> toDart.put(((MethodCall) message).method, ((MethodCall) message).arguments));
    }

    @After
    public void reset() {
        call("resetAblyClients", 0, null);
    }

    private List<?> call(String method, long handle, Map<String, Object> message) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        arguments.put("handle", handle);
        arguments.put("message", message);
        AtomicReference<Object> answer = new AtomicReference<>();
        // A null reply, which is how an unhandled method answers, is stored as "notImplemented" so
        // the wait still ends.
        dart.dispatchFromDart(CHANNEL, new MethodCall(method, arguments), reply -> answer.set(reply == null ? "notImplemented" : reply));
        long deadline = System.currentTimeMillis() + 10_000;
        // The main looper is pumped because the plugin's answers are posted to it; the 10 ms sleep
        // between pumps lets background work progress, up to a 10 s deadline.
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertNotNull(method + " got no answer", answer.get());
        return (List<?>) answer.get();
    }

    private Object success(String method, long handle, Map<String, Object> message) {
        List<?> reply = call(method, handle, message);
        // Error answers have two or three elements, so a size other than 1 fails here and prints
        // the reply.
        assertEquals(method + " " + reply, 1, reply.size());
        return reply.get(0);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // its last key.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private long create(String method, Object... options) {
        // The defaults come first and the test's options overlay them by key. For example, ("key",
        // null, "token", "not-issued-here") replaces the key with null and adds a token. The part
        // of the key before the colon, "app.key", is the key name later checked in a token
        // request.
        Map<String, Object> values = map("key", "app.key:secret", "restHost", "127.0.0.1", "realtimeHost", "127.0.0.1",
                "port", service.port(), "tls", false, "useBinaryProtocol", false);
        values.putAll(map(options));
        // Handle 0, because no client exists yet; the answer is the new client's handle as a Long.
        return (Long) success(method, 0, map("options", values));
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt during the sleep is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void platformAndLibraryVersions() {
        assertEquals("Android 15", success("getPlatformVersion", 0, null));
        assertEquals("ably-java/1.2.40", success("getVersion", 0, null));
    }

    @Test
    public void clientsGetHandlesAndTheServiceTime() {
        long before = System.currentTimeMillis();
        long rest = create("createRest");
        long realtime = create("createRealtime");
        // The realtime client, created second, must get the larger handle.
        assertTrue(realtime > rest);
        long restTime = (Long) success("restTime", rest, null);
        long realtimeTime = (Long) success("realtimeTime", realtime, null);
        long after = System.currentTimeMillis();
        // Both times must fall between two local clock reads, with the REST time no later than the
        // realtime time.
        assertTrue(before <= restTime && restTime <= realtimeTime && realtimeTime <= after);
    }

    @Test
    public void presenceEventsShowInHistory() {
        // This client uses the binary protocol, unlike create()'s default.
        long realtime = create("createRealtime", "useBinaryProtocol", true);
        success("realtimePresenceEnter", realtime, map("channelName", "lobby", "clientId", "kiosk-1", "data", "idle"));
        success("realtimePresenceUpdate", realtime, map("channelName", "lobby", "clientId", "kiosk-1", "data", "busy"));
        success("realtimePresenceLeave", realtime, map("channelName", "lobby", "clientId", "kiosk-1", "data", "gone"));
        Map<?, ?> page = (Map<?, ?>) success("realtimePresenceHistory", realtime, map("channelName", "lobby"));
        List<String> events = new ArrayList<>();
        for (Object item : (List<?>) page.get("items")) {
            events.add(((Map<?, ?>) item).get("action") + " " + ((Map<?, ?>) item).get("clientId") + " " + ((Map<?, ?>) item).get("data"));
        }
        // History comes back newest first: leave, update, then enter, each with the data it was
        // sent with.
        assertEquals(Arrays.asList("leave kiosk-1 gone", "update kiosk-1 busy", "enter kiosk-1 idle"), events);
    }

    @Test
    public void authGivesTokensTokenRequestsAndTheClientId() {
        long rest = create("createRest", "clientId", "kiosk-1");
        // A 60000 ms ttl; the token must start with the key name followed by "." and carry the
        // client's id.
        Map<?, ?> token = (Map<?, ?>) success("restAuthRequestToken", rest, map("params", map("ttl", 60_000)));
        assertTrue(((String) token.get("token")).startsWith("app.key."));
        assertEquals("kiosk-1", token.get("clientId"));
        // A token request must name the key and carry a mac.
        Map<?, ?> request = (Map<?, ?>) success("restAuthCreateTokenRequest", rest, map());
        assertEquals("app.key", request.get("keyName"));
        assertNotNull(request.get("mac"));
        assertEquals("kiosk-1", success("restAuthGetClientId", rest, null));
        long realtime = create("createRealtime", "clientId", "kiosk-2");
        Map<?, ?> authorized = (Map<?, ?>) success("realtimeAuthAuthorize", realtime, map());
        assertEquals("kiosk-2", authorized.get("clientId"));
        assertEquals("kiosk-2", success("realtimeAuthGetClientId", realtime, null));
    }

    @Test
    public void authorizeOnAConnectedClientKeepsTheConnection() {
        long realtime = create("createRealtime", "clientId", "kiosk-1");
        RealtimeClientWrapper client = ClientRegistry.INSTANCE.findRealtimeById(realtime);
        // Waits up to 5 s for the connection and notes its id. After authorize, the same id and
        // the connected state show that the connection was kept, not reopened.
        long deadline = System.currentTimeMillis() + 5_000;
        while (client.connection.state != ConnectionState.connected && System.currentTimeMillis() < deadline) {
            sleep();
        }
        String connectionId = client.connection.id;
        Map<?, ?> authorized = (Map<?, ?>) success("realtimeAuthAuthorize", realtime, map());
        assertEquals(client.auth.getTokenDetails().token, authorized.get("token"));
        assertEquals("kiosk-1", authorized.get("clientId"));
        assertEquals(connectionId, client.connection.id);
        assertEquals(ConnectionState.connected, client.connection.state);
    }

    @Test
    public void pushActivationAndSubscriptions() {
        long rest = create("createRest", "clientId", "kiosk-1");
        long other = create("createRest", "clientId", "kiosk-2");
        // The other client, kiosk-2, activates and subscribes first. rest's device subscription
        // before its own activation answers with code "40000". Once activated, it answers null and
        // sends pushOnActivate to Dart.
        success("pushActivate", other, null);
        success("pushSubscribeClient", other, map("channelName", "offers"));
        assertEquals("40000", call("pushSubscribeDevice", rest, map("channelName", "offers")).get(0));
        assertEquals(null, success("pushActivate", rest, null));
        assertTrue(toDart.containsKey("pushOnActivate"));
        assertNotNull(((Map<?, ?>) success("pushDevice", rest, null)).get("deviceIdentityToken"));
        success("pushSubscribeDevice", rest, map("channelName", "offers"));
        success("pushSubscribeClient", rest, map("channelName", "offers"));
        // Only entries for this device or kiosk-1 are listed, so kiosk-2's subscription never
        // shows, and each unsubscribe removes one entry.
        assertEquals(Arrays.asList("this device", "kiosk-1"), subscriptions(rest));
        success("pushUnsubscribeDevice", rest, map("channelName", "offers"));
        assertEquals(Arrays.asList("kiosk-1"), subscriptions(rest));
        success("pushUnsubscribeClient", rest, map("channelName", "offers"));
        assertEquals(Arrays.asList(), subscriptions(rest));
    }

    @Test
    public void aRefusedPushActivationReachesDartAndAnswersWithItsError() {
        // A null key with a token the service never issued makes activation fail. The answer's
        // code text and message must match the error sent to Dart in pushOnActivate.
        long rest = create("createRest", "key", null, "token", "not-issued-here");
        List<?> refused = call("pushActivate", rest, null);
        Map<?, ?> error = (Map<?, ?>) toDart.get("pushOnActivate");
        assertEquals(String.valueOf(error.get("code")), refused.get(0));
        assertEquals(error.get("message"), refused.get(1));
    }

    private List<Object> subscriptions(long rest) {
        // Reads the device id so that this device's subscription is labelled "this device" and
        // client subscriptions are labelled by their client id.
        String deviceId = (String) ((Map<?, ?>) success("pushDevice", rest, null)).get("id");
        Map<?, ?> page = (Map<?, ?>) success("pushListSubscriptions", rest,
                map("channelName", "offers", "params", map("channel", "offers", "deviceId", deviceId, "clientId", "kiosk-1")));
        List<Object> who = new ArrayList<>();
        for (Object item : (List<?>) page.get("items")) {
            Map<?, ?> subscription = (Map<?, ?>) item;
            who.add(deviceId.equals(subscription.get("deviceId")) ? "this device" : subscription.get("clientId"));
        }
        return who;
    }

    @Test
    public void releaseAndResetCloseWhatTheyHold() {
        long realtime = create("createRealtime");
        success("realtimePresenceEnter", realtime, map("channelName", "lobby", "clientId", "kiosk-1"));
        RealtimeClientWrapper client = ClientRegistry.INSTANCE.findRealtimeById(realtime);
        // The channel is taken before release, because release removes it from both the wrapper's
        // map and the client's channels.
        io.ably.lib.realtime.Channel channel = client.channels.get("lobby").channel;
        success("releaseRealtimeChannel", realtime, map("channelName", "lobby"));
        assertTrue(!client.channels.map.containsKey("lobby") && !((io.ably.lib.realtime.AblyRealtime) client).channels.containsKey("lobby"));
        success("resetAblyClients", 0, null);
        long deadline = System.currentTimeMillis() + 5_000;
        // After reset, waits up to 5 s for the connection to close, then the released channel must
        // be detached.
        while (client.connection.state != ConnectionState.closed && System.currentTimeMillis() < deadline) {
            sleep();
        }
        assertEquals(ConnectionState.closed, client.connection.state);
        assertEquals(io.ably.lib.realtime.ChannelState.detached, channel.state);
    }

    @Test
    public void pushResetTheBackgroundReadyCallAndANullTokenFromDartAllAnswer() {
        long rest = create("createRest");
        assertEquals(null, success("pushReset", rest, null));
        AtomicReference<Object> ready = new AtomicReference<>();
        // The ".background" channel answers before dispatch returns, so no looper pumping is
        // needed.
        dart.dispatchFromDart(CHANNEL + ".background", new MethodCall("pushBackgroundFlutterApplicationReadyOnAndroid", null), ready::set);
        assertEquals(Collections.singletonList(null), ready.get());
        // From here on, Dart answers every platform call with [null]. For a client that uses an
        // auth callback this gives a null token, and requestToken answers with a three-element
        // error list.
        dart.setDartSide((channel, message, reply) -> reply.reply(Collections.singletonList(null)));
        long callback = create("createRest", "key", null, "hasAuthCallback", true);
        assertEquals(3, call("restAuthRequestToken", callback, map()).size());
    }

    @Test
    public void unknownHandlesAndServiceErrorsAnswerAsSendErrorBuilds() {
        // Handle 999 was never issued. The error has a code, a message containing "null" and a
        // details map whose code equals the first element.
        List<?> unknown = call("restTime", 999, null);
        assertEquals(3, unknown.size());
        assertEquals(String.valueOf(((Map<?, ?>) unknown.get(2)).get("code")), unknown.get(0));
        assertTrue(((String) unknown.get(1)).contains("null"));
        long rest = create("createRest", "key", null, "token", "not-issued-here");
        // An unissued token gives code "40140" with status code 401 in the details.
        List<?> refused = call("pushListSubscriptions", rest, map("channelName", "offers"));
        assertEquals("40140", refused.get(0));
        assertEquals(401, ((Map<?, ?>) refused.get(2)).get("statusCode"));
    }
}
