package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsaEventFormatTest {

    @Test
    public void parsesTheColumnsOfAFormatLine() {
        SsaEventFormat format = SsaEventFormat.parse("Format: Layer, START, End, Style, Name, Text");

        assertEquals(1, format.startIndex);
        assertEquals(2, format.endIndex);
        assertEquals(3, format.styleIndex);
        assertEquals(5, format.textIndex);
        assertEquals(6, format.fieldCount);
        assertNull(SsaEventFormat.parse("Format: Start, End, Style"));
    }
}
