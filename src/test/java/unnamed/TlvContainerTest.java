package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TlvContainerTest {

    @Test
    public void tagsOfOneToFourBytesAndLongLengthsSurviveHexText() {
        TlvContainer container = new TlvContainer(0);
        container.putText(14672409, "01");
        container.putString(40730, "EUR");
        container.putBoolean(0x89, Boolean.TRUE);
        container.putString(-538869501, new String(new char[200]).replace('\0', 'x'));
        String hex = container.toString();
        assertTrue(hex.startsWith("DFE2190101" + "9F1A03455552" + "890101" + "DFE1810381C8"));

        List<Integer> tags = new ArrayList<>();
        for (TlvIterator it = new TlvIterator(new TlvContainer(hex, 0)); it.hasNext(); ) {
            tags.add(it.next().tag);
        }
        assertEquals(List.of(14672409, 40730, 0x89, -538869501), tags);
        TlvField big = new TlvContainer(hex, 0).find(-538869501);
        assertEquals(200, big.length);
        assertEquals("EUR", new String(new TlvContainer(hex, 0).find(40730).value));
    }

    @Test
    public void constructedElementsAreReadOneLevelAtATime() {
        TlvContainer inner = new TlvContainer(0);
        inner.putString(14672760, "S1");
        TlvContainer outer = new TlvContainer(0);
        outer.addValue(-2064085, inner.toString());
        outer.putText(14672409, "02");

        TlvContainer read = new TlvContainer(outer.toString(), 0);
        assertNull(read.find(14672760));
        Tlv nested = read.find(-2064085);
        assertEquals("S1", new String(new TlvContainer(nested.value).find(14672760).value));
        assertEquals(2, TlvContainer.toInt(read.find(14672409).value));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aLengthPastTheEndIsRejected() {
        new TlvContainer("DFE21905 0101".replace(" ", ""), 0);
    }

    @Test
    public void flagBitmapKeepsEachFlagApartAndTravelsAsHex() {
        TlvContainer flags = new TlvContainer(1);
        flags.setFlag(PaymentFlag.CARD_EXPIRED);
        flags.addFlag(PaymentFlag.WRONG_ENTRY_MODE);
        TlvContainer read = new TlvContainer(flags.toString(), 1);
        assertTrue(read.hasFlag(PaymentFlag.CARD_EXPIRED));
        assertTrue(read.contains(PaymentFlag.WRONG_ENTRY_MODE));
        assertFalse(read.hasFlag(PaymentFlag.CARD_FORBIDDEN));
        read.clear();
        assertFalse(read.hasFlag(PaymentFlag.CARD_EXPIRED));
    }

    @Test
    public void numbersReadBigEndianOrAsPackedDecimal() {
        TlvContainer container = new TlvContainer(0);
        container.putLong(14672497, 1L << 40 | 5);
        assertEquals(1L << 40 | 5, TlvContainer.toLong(container.find(14672497).value));
        assertEquals(978, TlvContainer.toNumericLong(new byte[] {0x09, 0x78}));
        assertEquals(0x0978, TlvContainer.toInt(new byte[] {0x09, 0x78}));
        assertFalse(TlvContainer.toBoolean(new byte[] {0, 0}));
        assertTrue(TlvContainer.readBoolean(new byte[] {0, 1}));
    }

    @Test
    public void shiftTimeMovesOnlyTimeValues() {
        TlvContainer container = new TlvContainer(0);
        container.putLong(-538803871, 1700000000000L);
        container.putLong(14672497, 96);
        container.shiftTime(5000);
        assertEquals(1700000005000L, TlvContainer.readTimestamp(container.find(-538803871).value));
        assertEquals(96, TlvContainer.toLong(container.find(14672497).value));
    }

    @Test
    public void anEncodedFieldIsReadBackWithItsTag() {
        byte[] encoded = TlvContainer.fromHex("9F02060000000012340000");
        TlvField field = new TlvField(9, encoded);
        assertEquals(0x9F02, field.tag);
        assertArrayEquals(TlvContainer.fromHex("000000001234"), field.value);
    }
}
