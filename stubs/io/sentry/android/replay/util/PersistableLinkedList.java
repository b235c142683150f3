/*
 * Stand-in for Sentry session replay's PersistableLinkedList (see ScreenshotRecorder; a is the R8
 * name of its persisting lambda): replay recordings kept in order; the segments they hold are
 * written to the replay cache each time one is added.
 */
package io.sentry.android.replay.util;

import io.sentry.ReplayRecording;
import io.sentry.android.replay.ReplayCache;
import java.io.IOException;
import java.util.LinkedList;

public class PersistableLinkedList extends LinkedList<ReplayRecording> {

    /**
     * The recording argument is ignored, and only the kept recordings' segment ids are written,
     * unlike Sentry's list, which writes the recordings themselves.
     */
    public static void a(PersistableLinkedList list, ReplayRecording recording, ReplayCache cache) {
        StringBuilder segments = new StringBuilder();
        for (ReplayRecording kept : list) {
            segments.append(kept.getSegmentId()).append('\n');
        }
        try {
            cache.persistSegmentValues("replay.recordings", segments.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Failed to persist replay recording", e);
        }
    }
}
