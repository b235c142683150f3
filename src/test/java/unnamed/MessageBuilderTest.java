/*
 * Checks the builders' copy-on-write behaviour and the check that build runs. A built keyset is
 * frozen and shared by a clone until ensureMutable makes a private copy, so writes through the
 * clone leave it unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MessageBuilderTest {
    @Test
    public void cloneSharesTheBuiltKeysetAndCopiesOnWrite() {
        KeysetHandleWrapper builder = new KeysetHandleWrapper(Keyset.DEFAULT_INSTANCE);
        builder.instance.primaryKeyId = 7;
        builder.instance.keys.add("first");
        // buildPartial freezes the instance it returns.
        Keyset built = builder.buildPartial();
        assertFalse(built.isMutable());

        KeysetHandleWrapper copy = (KeysetHandleWrapper) builder.clone();
        // The clone shares the frozen instance instead of copying it straight away.
        assertSame(built, copy.instance);
        // Without this copy the add below would change the built keyset as well.
        copy.ensureMutable();
        copy.instance.keys.add("second");

        assertNotSame(built, copy.instance);
        assertEquals(Collections.singletonList("first"), built.keys);
        assertEquals(Arrays.asList("first", "second"), copy.instance.keys);
        // The copy keeps the scalar fields as well as the list.
        assertEquals(7, copy.instance.primaryKeyId);
    }

    @Test
    public void buildRejectsAKeysetWithAMissingKey() {
        MessageBuilder builder = new MessageBuilder(Keyset.DEFAULT_INSTANCE);
        // A null key counts as uninitialized, so build throws, where buildPartial would not be
        // called.
        builder.instance.keys.add(null);
        assertThrows(NotInitializedException.class, builder::build);
    }
}
