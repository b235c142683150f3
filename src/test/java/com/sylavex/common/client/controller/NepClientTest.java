/*
 * Checks NepClient's static builders of failed TransactionResponses. createErrorResponse(code)
 * must give ERROR status, report not successful, keep the code as the only extended result and
 * leave the authorization number null, while buildErrorResponse picks one extended result code
 * from a list of codes.
 */
package com.sylavex.common.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sylavex.common.client.model.ExtendedResult;
import com.sylavex.common.client.model.GlobalStatus;
import com.sylavex.common.client.model.TransactionResponse;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NepClientTest {

    @Test
    public void errorResponseCarriesTheCodeAndFails() {
        TransactionResponse response = NepClient.createErrorResponse(62);

        assertEquals(GlobalStatus.ERROR, response.getGlobalStatus());
        assertFalse(response.isSuccessful());
        assertEquals(Collections.singletonList(62), response.getExtendedResultList());
        assertNull(response.authorizationNumber);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void extendedResultCodeSkipsTheSystemCodes() {
        int sysError = ExtendedResult.SYS_ERROR.getCode();
        int sysRefused = ExtendedResult.SYS_REFUSED.getCode();

        // Traced from the asserts: [SYS_ERROR, 91] gives MAC_ERROR, so SYS_ERROR is passed over
        // for the next code; [SYS_REFUSED, SYS_ERROR] gives SYS_REFUSED, which is kept when only
        // SYS_ERROR follows; an empty list gives null.
        assertEquals(ExtendedResult.MAC_ERROR,
                NepClient.buildErrorResponse(Arrays.asList(sysError, 91)).getExtendedResultCode());
        assertEquals(ExtendedResult.SYS_REFUSED,
                NepClient.buildErrorResponse(Arrays.asList(sysRefused, sysError)).getExtendedResultCode());
        assertNull(NepClient.buildErrorResponse(Collections.emptyList()).getExtendedResultCode());
    }
}
