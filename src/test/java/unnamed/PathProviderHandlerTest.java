/*
 * Checks that each path_provider method, sent as a line through DartConsole to a running activity,
 * replies with a path under the app's own directories. Each input line names the channel, the
 * method and a JSON argument list. Each output line is "reply", the channel and method joined by a
 * dot, and a JSON list holding the answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.example.kiosk.MainActivity;
import dartside.DartConsole;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** path_provider's pigeon channels, called from the start command's Dart side. */
@RunWith(RobolectricTestRunner.class)
public class PathProviderHandlerTest {

    @Test
    public void eachMethodAnswersAPathUnderTheAppsDirectories() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Context context = activity.getApplicationContext();
        String api = "dev.flutter.pigeon.path_provider_android.PathProviderApi";
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The input lines are played in order, and the expected output lists the replies in the
        // same order.
        new DartConsole(new BufferedReader(new StringReader(api + " getTemporaryPath []\n"
                + api + " getApplicationSupportPath []\n"
                + api + " getApplicationDocumentsPath []\n"
                + api + " getExternalStoragePaths [6]\n")), new PrintStream(output, true)).play(activity);
        // The cache dir, files dir and the "flutter" app dir are expected for the first three
        // methods.
        assertEquals("reply " + api + ".getTemporaryPath [\"" + context.getCacheDir().getPath() + "\"]\n"
                + "reply " + api + ".getApplicationSupportPath [\"" + context.getFilesDir().getPath() + "\"]\n"
                + "reply " + api + ".getApplicationDocumentsPath [\"" + context.getDir("flutter", 0).getPath() + "\"]\n"
                + "reply " + api + ".getExternalStoragePaths [[\""
                + context.getExternalFilesDir("Pictures").getAbsolutePath() + "\"]]\n", output.toString());
    }
}
