/*
 * Stand-in for Sentry session replay's ReplayCache (see ScreenshotRecorder): the replay's segments
 * kept on disk, one file each.
 */
package io.sentry.android.replay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ReplayCache {
    public final File directory;

    public ReplayCache(File directory) {
        this.directory = directory;
    }

    /**
     * Writes the value alone to a file named by the key, unlike Sentry's ReplayCache, which keeps
     * the values as key=value lines in one ongoing-segment file.
     */
    public void persistSegmentValues(String key, String value) throws IOException {
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
    }
}
