/*
 * Builds and starts a MainActivity, plays a text script through DartConsole against it and returns
 * everything the console printed. The test checks the printed reply for a message on a channel
 * that has no handler.
 */
package dartside;

import static org.junit.Assert.assertEquals;

import com.example.kiosk.MainActivity;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command's Dart side against MainActivity, as README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static String play(String script) throws InterruptedException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PrintStream flushes on each line, so all output is in the buffer when play()
        // returns.
        new DartConsole(new BufferedReader(new StringReader(script)), new PrintStream(output, true)).play(activity);
        return output.toString();
    }

    @Test
    public void aChannelWithoutHandlerAnswersAsTheEngineDoes() throws InterruptedException {
        // The console answers an unhandled channel with a "reply" line that names the channel and
        // method and ends in notImplemented.
        assertEquals("reply no.such.channel ping notImplemented\n", play("no.such.channel ping {}\n"));
    }
}
