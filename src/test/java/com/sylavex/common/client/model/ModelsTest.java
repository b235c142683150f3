package com.sylavex.common.client.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ModelsTest {

    @Test
    public void loginRequestModes() {
        LoginRequest byParts = new LoginRequest("user", "pwd", null, "https://host:443", "/nepweb", "supplier");
        assertArrayEquals(new String[]{"https://host:443/nepweb"}, byParts.getNepwebUrlList());
        assertEquals(LoadBalancingAlgorithm.FIRST_ALIVE, byParts.getLoadBalancingAlgorithm());

        String[] urls = {"https://a", "https://b"};
        LoginRequest byList = new LoginRequest("12345678", urls, LoadBalancingAlgorithm.RANDOM, "10.0.2.2");
        assertEquals(3, byList.getLoadBalancingAlgorithm().getCode());
        assertEquals("12345678", byList.getMerchantId());
        assertNull(byList.getConnectedTerminal());
    }

    @Test
    public void messageCodeFromTheTerminalsNumber() {
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(0));
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(-1));
        assertEquals(MessageCode.UNKNOWN, MessageCode.fromInt(MessageCode.values().length));
        assertEquals(MessageCode.PAYMENT_ACCEPTED, MessageCode.fromInt(MessageCode.PAYMENT_ACCEPTED.ordinal()));
    }

    @Test
    public void globalStatusReadsTheServersText() {
        assertEquals(GlobalStatus.SUCCESS, new SylavexResponse("Success", null).getGlobalStatus());
        assertEquals(GlobalStatus.REFUSED, new SylavexResponse("Refused", null).getGlobalStatus());
        assertNull(new SylavexResponse(null, null).getGlobalStatus());
    }

    @Test
    public void proprietaryFunctionsTextRoundTrip() {
        String text = "name\nlabel\nf1\na\nb\nc\nf2\nd\ne\nf";
        ProprietaryFunctions functions = new ProprietaryFunctions(text);

        assertEquals(2, functions.getFunctions().size());
        assertEquals(text, functions.toString());
    }

    @Test
    public void connectedTerminalOneLineForm() {
        ConnectedTerminal terminal = new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Desk", "10.0.2.2");
        assertEquals("Connected terminal: [IP;ALLPOS;Desk;10.0.2.2]", terminal.toHumanReadableString());
    }
}
