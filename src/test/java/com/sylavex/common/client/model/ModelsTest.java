package com.sylavex.common.client.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelsTest {
    @Test
    public void messageCodeFromTheTerminalsNumber() {
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(0));
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(-1));
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(MessageCode.values().length));
        assertEquals(MessageCode.PAYMENT_ACCEPTED, MessageCode.fromInt(MessageCode.PAYMENT_ACCEPTED.ordinal()));
    }

    @Test
    public void proprietaryFunctionsTextRoundTrip() {
        String text = "name\nlabel\nf1\na\nb\nc\nf2\nd\ne\nf";
        ProprietaryFunctions functions = new ProprietaryFunctions(text);

        assertEquals(2, functions.getFunctions().size());
        assertEquals(text, functions.toString());
    }
}
