/*
 * Checks edge cases of the client models. MessageCode.fromInt maps out-of-range numbers to
 * UNKNOWN. ProprietaryFunctions parses its line-based text, and toString writes that text back
 * unchanged. LoginRequest.toString shows the username but leaves out the password and token.
 */
package com.sylavex.common.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelsTest {
    @Test
    public void messageCodeFromTheTerminalsNumber() {
        // 0, -1 and values().length (one past the last ordinal) all give UNKNOWN, while a valid
        // ordinal gives the constant at that ordinal.
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(0));
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(-1));
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(MessageCode.values().length));
        assertEquals(MessageCode.PAYMENT_ACCEPTED, MessageCode.fromInt(MessageCode.PAYMENT_ACCEPTED.ordinal()));
    }

    @Test
    public void proprietaryFunctionsTextRoundTrip() {
        // After the name and label lines, the eight lines "f1 a b c f2 d e f" must parse as two
        // functions, and toString must rebuild the exact input.
        String text = "name\nlabel\nf1\na\nb\nc\nf2\nd\ne\nf";
        ProprietaryFunctions functions = new ProprietaryFunctions(text);

        assertEquals(2, functions.getFunctions().size());
        assertEquals(text, functions.toString());
    }

    @Test
    public void loginRequestTextHidesThePasswordAndTheToken() {
        String text = new LoginRequest("cashier", "secret", "token-123", new String[] {"https://nepweb"},
                LoadBalancingAlgorithm.FIRST_ALIVE, "127.0.0.1", null).toString();

        assertTrue(text, text.contains("username:cashier"));
        assertFalse(text, text.contains("secret") || text.contains("token-123"));
    }
}
