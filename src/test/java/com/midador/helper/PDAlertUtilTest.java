/*
 * Parses one bulletin page through VBTableConnector a single time per class and checks three
 * layers against that shared VBUrlData. The first is how family and employment rows map their
 * cells to country columns. The second is which column PDAlertUtil.getVisaBulletinDate reads for a
 * PriorityDateData's country and category. The third is how isMyDateCurrent compares a priority
 * date with that cutoff. The pd helper builds the PriorityDateData inputs.
 */
package com.midador.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midador.data.model.PriorityDateData;
import com.midador.data.model.VBTableRowData;
import com.midador.data.model.VBUrlData;
import com.midador.data.model.VBUrlEmploymentData;
import com.veldebex.immigration.uscis.casestatus.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the priority-date list and its alerts rest on, read from a bulletin page of the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class PDAlertUtilTest {

    private static VBUrlData may;

    /**
     * StandIn has to be started before parseTableData fetches the page, hence the order of these
     * two steps.
     */
    @BeforeClass
    public static void readMayBulletin() {
        StandIn.start();
        may = new VBTableConnector().parseTableData(
                "https://travel.state.gov/content/visas/en/law-and-policy/bulletin/2019/visa-bulletin-for-may-2019.html", "Visa Bulletin For May 2019");
    }

    private static PriorityDateData pd(String country, String category, String date) {
        PriorityDateData pd = new PriorityDateData();
        // A category starting with F is stored under main category Other and anything else under
        // Employment. For example, F1 gives Other and a name starting with 3rd gives Employment.
        pd.setMainCategory(category.startsWith("F") ? "Other" : "Employment");
        pd.setSubCategory(category);
        pd.setPassportCountry(country);
        pd.setPriorityDate(date);
        return pd;
    }

    /** Family rows have 6 cells and no El Salvador column; employment rows 7, with it fourth. */
    @Test
    public void tablesOfSixAndSevenColumns() {
        List<VBTableRowData> family = may.getVBUrlFamilyData().getFamilyTableData();
        VBTableRowData f1 = family.get(1);
        assertEquals("F1", f1.getSponsoredColumn());
        assertEquals("31MAR12", f1.getAllChargeabilityColumnValue());
        assertEquals("01APR98", f1.getMexico());
        assertEquals("30MAY08", f1.getPhillipines());
        assertNull(f1.getSalvador());

        VBTableRowData third = may.getVBUrlEmploymentData().getEmploymentTableData().get(3);
        assertEquals("3rd", third.getSponsoredColumn());
        assertEquals("01APR15", third.getChina());
        assertEquals("30AUG16", third.getSalvador());
        assertEquals("01APR09", third.getIndia());
        assertEquals("30NOV16", third.getMexico());
        assertEquals("31MAR16", third.getPhillipines());
    }

    /** Each country code takes its own column; any other country the all-chargeability one. */
    @Test
    public void columnChosenPerCountry() {
        String third = "3rd: Skilled Workers, Professionals";
        assertEquals("01APR09", PDAlertUtil.getVisaBulletinDate(pd("IN", third, "1/1/2009"), may));
        assertEquals("01APR15", PDAlertUtil.getVisaBulletinDate(pd("CN", third, "1/1/2009"), may));
        assertEquals("30NOV16", PDAlertUtil.getVisaBulletinDate(pd("MX", third, "1/1/2009"), may));
        assertEquals("31MAR16", PDAlertUtil.getVisaBulletinDate(pd("PH", third, "1/1/2009"), may));
        // El Salvador, Guatemala and Honduras all read the same cell, the one the row exposes
        // through getSalvador.
        for (String centralAmerica : new String[]{"SV", "GT", "HN"}) {
            assertEquals("30AUG16", PDAlertUtil.getVisaBulletinDate(pd(centralAmerica, third, "1/1/2009"), may));
        }
        // FR has no column of its own, so it falls back to the all-chargeability value; the F1
        // line shows the same fallback in the family table.
        assertEquals("01APR17", PDAlertUtil.getVisaBulletinDate(pd("FR", third, "1/1/2009"), may));
        assertEquals("31MAR12", PDAlertUtil.getVisaBulletinDate(pd("FR", "F1: Unmarried Sons and Daughters of U.S. Citizens", "1/1/2009"), may));
        // A null bulletin and a bulletin whose employment table has no rows both give the string
        // NA instead of throwing.
        assertEquals("NA", PDAlertUtil.getVisaBulletinDate(pd("IN", third, "1/1/2009"), null));
        VBUrlData withoutRows = new VBUrlData(may.getURL(), may.getTitle());
        withoutRows.setVBUrlEmploymentData(new VBUrlEmploymentData(new java.util.ArrayList<VBTableRowData>()));
        assertEquals("a bulletin without the category's row", "NA", PDAlertUtil.getVisaBulletinDate(pd("IN", third, "1/1/2009"), withoutRows));
    }

    /** A date before the cutoff is current; on or after it waits; "C" is current for all, "U" for none. */
    @Test
    public void currentOrWaiting() {
        String third = "3rd: Skilled Workers, Professionals";
        // Traced against the India 3rd cutoff: one day before it is current, while the cutoff day
        // itself and the day after are not, so the test is strictly earlier-than.
        assertTrue(PDAlertUtil.isMyDateCurrent(pd("IN", third, "03/31/2009"), may));
        assertFalse(PDAlertUtil.isMyDateCurrent(pd("IN", third, "04/01/2009"), may));
        assertFalse(PDAlertUtil.isMyDateCurrent(pd("IN", third, "04/02/2009"), may));
        String religious = "4th: Certain Religious Workers";
        // These two lines apply the C and U rules through the religious-worker row: a recent date
        // passes for India and an old one fails for China.
        assertTrue(PDAlertUtil.isMyDateCurrent(pd("IN", religious, "01/01/2019"), may));
        assertFalse(PDAlertUtil.isMyDateCurrent(pd("CN", religious, "01/01/2000"), may));

        // Against a current ("C") cutoff, a later date counts positive and an earlier one negative.
        assertTrue(USCISDateUtil.getIntervalInBetween("01/01/2040", "C") > 0);
        assertTrue(USCISDateUtil.getIntervalInBetween("01JAN09", "C") < 0);
    }
}
