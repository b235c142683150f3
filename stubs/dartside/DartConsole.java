/*
 * Stand-in for the app's Dart side, which is not in the project: the start command. It launches
 * MainActivity under Robolectric and plays Dart from its input, one step a line:
 *   CHANNEL METHOD JSON        calls METHOD on CHANNEL (or sends JSON on CHANNEL.METHOD where only a
 *                              message channel of that name is set, as pigeon names them)
 *   answer JSON                answers the oldest call from native code that waits for an answer
 *   wait CHANNEL METHOD [S]    waits until native code has called METHOD (30 seconds unless told)
 *   press positive|negative|neutral, pick N, type TEXT   act on the dialog that shows
 * and prints each reply, each call native code makes to Dart ("call", or "ask" where it waits for
 * an answer) and each dialog that shows. The end of the input ends the run.
 * With the argument "terminal", it also starts the payment terminal stand-in and saves it as the
 * app's IP terminal, so that the app pays through it instead of NepWEB; with "bluetooth", it bonds
 * the terminal stand-in as a Bluetooth device instead (BluetoothTerminal).
 */
package dartside;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import com.example.kiosk.MainActivity;
import com.sylavex.common.client.helper.NepClientHelper;
import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class DartConsole {
    private static final String END = "\u0000";
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final PrintStream out;
    private final Deque<Consumer<Object>> waitingForAnswer = new ArrayDeque<>();
    private final List<String> calls = new ArrayList<>();
    private final Set<Dialog> printed = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) {
        if (java.util.Arrays.asList(args).contains("terminal")) {
            System.setProperty("dartside.terminal", "true");
        }
        if (java.util.Arrays.asList(args).contains("bluetooth")) {
            System.setProperty("dartside.bluetooth", "true");
        }
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, under Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        @Test
        public void run() throws Exception {
            System.err.println("Ably service on port " + ablyservice.AblyService.start().port());
            System.setProperty(unnamed.SoapChannel.LOCAL_SERVER_PROPERTY, nepweb.NepWebServer.start().url());
            if (Boolean.getBoolean("dartside.terminal")) {
                new terminal.PaymentTerminal().listen(terminal.PaymentTerminal.PORT);
                NepClientHelper.setIpTerminalList(RuntimeEnvironment.getApplication(), Collections.singletonList(
                        new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Stand-in", "127.0.0.1")));
            }
            if (Boolean.getBoolean("dartside.bluetooth")) {
                terminal.BluetoothTerminal.pair(new terminal.PaymentTerminal());
            }
            FlutterActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            new DartConsole(new BufferedReader(new InputStreamReader(System.in)), System.out).play(activity);
        }
    }

    public DartConsole(BufferedReader in, PrintStream out) {
        this.out = out;
        Thread reader = new Thread(() -> {
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The input ends here.
            }
            lines.add(END);
        }, "dart-input");
        reader.setDaemon(true);
        reader.start();
    }

    /** Plays the input against the activity's engine until the input ends. */
    public void play(FlutterActivity activity) throws InterruptedException {
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        dart.setDartSide(this::fromNative);
        while (true) {
            settle();
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == END) {
                break;
            }
            if (line != null && !line.trim().isEmpty() && !line.trim().startsWith("#")) {
                step(dart, line.trim());
            }
        }
        settle();
        out.flush();
    }

    private void step(DartExecutor dart, String line) throws InterruptedException {
        String[] words = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (words[0]) {
            case "answer":
                Consumer<Object> waiting = waitingForAnswer.poll();
                if (waiting == null) {
                    out.println("no call waits for an answer");
                } else {
                    waiting.accept(parse(rest));
                }
                return;
            case "wait":
                String[] what = rest.split("\\s+");
                long seconds = what.length > 2 ? Long.parseLong(what[2]) : 30;
                awaitCall(what[0] + " " + what[1], seconds);
                return;
            case "press":
                press(rest);
                return;
            case "pick":
                Dialog list = showingDialog();
                if (list instanceof AlertDialog) {
                    shadowOf((AlertDialog) list).clickOnItem(Integer.parseInt(rest));
                } else {
                    out.println("no list dialog shows");
                }
                return;
            case "type":
                EditText field = showingDialog() == null ? null
                        : findEditText(showingDialog().getWindow().getDecorView());
                if (field == null) {
                    out.println("no input field shows");
                } else {
                    field.setText(rest);
                }
                return;
            default:
                if (words.length < 2) {
                    out.println("unknown step: " + line);
                    return;
                }
                Object arguments = words.length > 2 ? parse(words[2]) : null;
                String channel = words[0];
                String method = words[1];
                String messageChannel = channel + "." + method;
                if (!dart.hasMessageHandler(channel) && dart.hasMessageHandler(messageChannel)) {
                    dart.dispatchFromDart(messageChannel, arguments,
                            reply -> out.println("reply " + messageChannel + " " + json(reply)));
                } else {
                    dart.dispatchFromDart(channel, new MethodCall(method, arguments),
                            reply -> out.println("reply " + channel + " " + method + " " + envelope(reply)));
                }
        }
    }

    private void fromNative(String channel, Object message, io.flutter.plugin.common.BinaryMessenger.BinaryReply reply) {
        if (message instanceof MethodCall) {
            MethodCall call = (MethodCall) message;
            out.println((reply == null ? "call " : "ask ") + channel + " " + call.method + " " + json(call.arguments));
            calls.add(channel + " " + call.method);
            if (reply != null) {
                waitingForAnswer.add(value -> reply.reply(Collections.singletonList(value)));
            }
        } else {
            out.println((reply == null ? "message " : "ask ") + channel + " " + json(message));
            int dot = channel.lastIndexOf('.');
            calls.add(channel.substring(0, dot) + " " + channel.substring(dot + 1));
            if (reply != null) {
                waitingForAnswer.add(reply::reply);
            }
        }
    }

    private void awaitCall(String call, long seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000;
        while (!calls.remove(call)) {
            if (System.currentTimeMillis() > deadline) {
                out.println("timeout " + call);
                return;
            }
            Thread.sleep(10);
            settle();
        }
    }

    private void press(String which) {
        Dialog dialog = showingDialog();
        int button = "positive".equals(which) ? AlertDialog.BUTTON_POSITIVE
                : "negative".equals(which) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        Button view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button) : null;
        if (view == null || view.getVisibility() != View.VISIBLE) {
            out.println("no " + which + " button shows");
        } else {
            view.performClick();
        }
    }

    /** Runs what is posted to the main thread, then prints each dialog that has come up. */
    private void settle() {
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printed.add(dialog)) {
                out.println("dialog " + json(describe(dialog)));
            }
        }
    }

    private Dialog showingDialog() {
        Dialog showing = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing = dialog;
            }
        }
        return showing;
    }

    private static Map<String, Object> describe(Dialog dialog) {
        Map<String, Object> description = new LinkedHashMap<>();
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            ShadowAlertDialog shadow = shadowOf(alert);
            description.put("title", text(shadow.getTitle()));
            description.put("message", text(shadow.getMessage()));
            if (alert.getListView() != null && shadow.getItems() != null) {
                List<String> items = new ArrayList<>();
                for (CharSequence item : shadow.getItems()) {
                    items.add(text(item));
                }
                description.put("items", items);
            }
            Map<String, String> buttons = new LinkedHashMap<>();
            String[] names = {"positive", "negative", "neutral"};
            int[] ids = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            for (int i = 0; i < ids.length; i++) {
                Button button = alert.getButton(ids[i]);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    buttons.put(names[i], text(button.getText()));
                }
            }
            description.put("buttons", buttons);
        } else {
            description.put("title", text(shadowOf(dialog).getTitle()));
        }
        EditText field = findEditText(dialog.getWindow().getDecorView());
        if (field != null) {
            description.put("input", text(field.getHint()));
        }
        return description;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }

    private static String envelope(Object reply) {
        if (reply == null) {
            return "notImplemented";
        }
        List<?> values = (List<?>) reply;
        return values.size() == 1 ? "success " + json(values.get(0))
                : "error " + json(values.get(0)) + " " + json(values.get(1)) + " " + json(values.get(2));
    }

    private static String json(Object value) {
        return GSON.toJson(value);
    }

    /** Reads JSON as Flutter's codec hands values over: whole numbers as Integer or Long. */
    static Object parse(String text) {
        return standard(GSON.fromJson(text, Object.class));
    }

    private static Object standard(Object value) {
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), standard(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(standard(item));
            }
            return list;
        }
        return value;
    }
}
