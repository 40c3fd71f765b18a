/*
 * Builds a POSTNewAccountResponse with a header, an empty Error, the success flag, remote device
 * and account ids and one USCISCase that carries a CaseAlert. It then writes the response to JSON
 * with Gson and reads it back. Each field, including the alert nested inside the case list, must
 * come back, so Gson has to rebuild the nested types from the declared field types alone.
 */
package com.britebex.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Collections;

public class POSTNewAccountResponseTest {

    /** A reply with an error and a case list survives Gson both ways, as the back-end tasks read it. */
    @Test
    public void gsonRoundTripKeepsErrorAndCases() {
        USCISCase uscisCase = new USCISCase();
        uscisCase.setCaseNumber("EAC1990123456");
        uscisCase.setCaseStatus("Case Was Received");
        uscisCase.setDateApplied(1556668800000L);
        // getCaseAlertList() must hand back the case's own non-null list, because the alert added
        // here is read back after the round trip.
        uscisCase.getCaseAlertList().add(new CaseAlert(1, "STATUS", false, "old", "new", 5L, "EAC1990123456", 1L, 2L, 3L));
        POSTNewAccountResponse response = new POSTNewAccountResponse(new USCISHeader(), new Error(), true, 7, 9,
                Collections.singletonList(uscisCase));

        String json = new Gson().toJson(response);
        POSTNewAccountResponse read = new Gson().fromJson(json, POSTNewAccountResponse.class);

        // An Error with no fields set is written as an empty JSON object, and this is checked in
        // the raw JSON before parsing.
        assertTrue(json.contains("\"error\":{}"));
        assertTrue(read.isSuccess());
        assertEquals(7, read.getRemoteDeviceId());
        assertEquals(9, read.getRemoteAccountId());
        assertEquals(1, read.getUscisCaseList().size());
        USCISCase readCase = read.getUscisCaseList().get(0);
        assertEquals("EAC1990123456", readCase.getCaseNumber());
        assertEquals("Case Was Received", readCase.getCaseStatus());
        assertEquals(1556668800000L, readCase.getDateApplied());
        assertNotNull(readCase.getCaseAlertList().get(0));
        assertEquals("new", readCase.getCaseAlertList().get(0).getChangedText());
    }
}
