package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SurfaceRendererTest {

    @Test
    public void setsUpThePipelineAndReleasesAPostedFlush() throws Exception {
        VideoPipeline pipeline = new VideoPipeline();
        SurfaceRenderer renderer = new SurfaceRenderer(pipeline, RuntimeEnvironment.getApplication());
        RequestBuilder builder = new RequestBuilder();
        builder.width = 640;
        builder.height = 360;
        renderer.setInputFormat(new Attachment(builder));
        renderer.notifySizeChanged();
        assertTrue(pipeline.sink.initialized);
        assertEquals(360, pipeline.sink.inputHeight);

        pipeline.syncState.pendingTimeUs = 5L;
        renderer.reset(false);
        assertEquals(1, pipeline.count);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pipeline.count);
        assertEquals(-9223372036854775807L, pipeline.syncState.pendingTimeUs);
        renderer.render(1000L, 2000L);
        assertEquals(1000L, pipeline.syncState.codecState.positionUs);
    }
}
