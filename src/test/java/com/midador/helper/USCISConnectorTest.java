/*
 * Calls USCISConnector.getCurrentCaseStatusFromUSCIS against StandIn three times: for a case that
 * is found, for an unknown receipt number, and with lockout switched on through StandIn.control.
 * Each failure is read from its USCISException message.
 */
package com.midador.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.veldebex.immigration.uscis.casestatus.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The case-status page's three outcomes, as USCISConnector reads them. */
@RunWith(RobolectricTestRunner.class)
public class USCISConnectorTest {

    /**
     * Returns the exception message, or fails the test if the lookup returns normally. The return
     * after fail is never reached, because fail throws AssertionError.
     */
    private static String failureOf(String receiptNumber) {
        try {
            new USCISConnector(RuntimeEnvironment.getApplication()).getCurrentCaseStatusFromUSCIS(receiptNumber);
            fail("no failure for " + receiptNumber);
            return null;
        } catch (USCISException e) {
            return e.getMessage();
        }
    }

    @Test
    public void foundNotFoundAndLockedOut() {
        StandIn.start();
        USCISConnector connector = new USCISConnector(RuntimeEnvironment.getApplication());
        assertEquals("Case Was Approved", connector.getCurrentCaseStatusFromUSCIS("EAC1990123500").getCurrentStatus());

        assertEquals("Case not found with USCIS", failureOf("EAC1111111111"));

        StandIn.control("lockout", "on", "true");
        assertEquals("IP address locked out temporarily because of too many attempts", failureOf("EAC1990123500"));
        StandIn.control("lockout", "on", "false");
    }
}
