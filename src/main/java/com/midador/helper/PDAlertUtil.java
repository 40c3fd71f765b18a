/*
 * Works out, for each priority date saved in the database, the cutoff date that the current and
 * upcoming visa bulletins list for its category, sub-category and passport country, and raises
 * alerts when those dates change. getVisaBulletinDate picks a table row by sub-category and then a
 * column by country, returning "NA" when the bulletin or row is missing.
 * checkForPDAlertsAndSendNotification compares those dates with the ones last stored on each
 * record, sorts each change into current, retrograde, upgrade or no change, saves an alert, stores
 * the new date and sends a notification. checkIfNewAlert keeps an unseen alert for the same type
 * and date from being raised twice, and the last two methods report unseen alerts.
 */
package com.midador.helper;

import android.content.Context;

import com.midador.data.model.PDAlertData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.VBTableRowData;
import com.midador.data.model.VBUrlData;
import com.midador.data.model.VisaBulletinData;
import com.midador.db.DatabaseHandler;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PDAlertUtil {

    /**
     * Looks up the bulletin cutoff for this record through getVisaBulletinDate and leaves the
     * comparison with the record's own priority date to USCISDateUtil; the alert check calls it
     * once per bulletin for the same record.
     */
    public static boolean isMyDateCurrent(PriorityDateData priorityDateData, VBUrlData urlData) {
        String pdDate = priorityDateData.getPriorityDate();
        String bulletinDate = getVisaBulletinDate(priorityDateData, urlData);

        return USCISDateUtil.isMyDateCurrent(pdDate, bulletinDate);
    }

    /**
     * Returns "NA" when the bulletin is null, has an empty URL, or has no row for the record's
     * sub-category; otherwise the result is the country column of the matching row.
     */
    public static String getVisaBulletinDate(PriorityDateData priorityDateData, VBUrlData urlData) {
        String ret = "NA";
        VBTableRowData rowData = null;
        if (urlData != null && StringUtils.isNotEmpty(urlData.getURL())) {
            // Only a main category of "Employment", in any letter case, reads the employment
            // table; every other value, including an unknown one, goes to the family table.
            if ("Employment".equalsIgnoreCase(priorityDateData.getMainCategory())) {
                List<VBTableRowData> empList = urlData.getVBUrlEmploymentData().getEmploymentTableData();
                rowData = getEmploymentData(empList, priorityDateData);
            } else {
                List<VBTableRowData> familyList = urlData.getVBUrlFamilyData().getFamilyTableData();
                rowData = getFamilyData(familyList, priorityDateData);
            }
            // Without a row for the category the date stays "NA".
            if (rowData != null) {
                ret = getVisaBulletinDate(rowData, priorityDateData.getPassportCountry());
            }
        }

        return ret;
    }

    /**
     * Linear scan returning the first row whose sponsored column equals the label ignoring case,
     * so with duplicate labels the earlier row wins; returns null when no row matches or the list
     * is empty.
     */
    private static VBTableRowData getMatchingSponsoredRowData(List<VBTableRowData> empList,
            String sponsored) {
        for (VBTableRowData empdata : empList) {
            if (sponsored.equalsIgnoreCase(empdata.getSponsoredColumn())) {
                return empdata;
            }
        }
        return null;
    }

    /**
     * Translates the record's sub-category text into the label used in the bulletin's sponsored
     * column, e.g. "3rd: Other Workers" becomes "Other Workers"; only an exact match of the full
     * text selects a case, and any other text keeps the "1st" default.
     */
    private static VBTableRowData getEmploymentData(List<VBTableRowData> empList,
            PriorityDateData priorityDateData) {
        String sponsored = "1st";
        // A switch on a String throws NullPointerException when the sub-category is null, so every
        // record reaching here must carry one; the same holds in getFamilyData.
        switch (priorityDateData.getSubCategory()) {
            case "1st: Priority Workers":
                break;
            case "2nd: Members of the Professions Holding Advanced Degrees or Persons of Exceptional Ability":
                sponsored = "2nd";
                break;
            case "3rd: Skilled Workers, Professionals":
                sponsored = "3rd";
                break;
            case "3rd: Other Workers":
                sponsored = "Other Workers";
                break;
            case "4th: Certain Special Immigrants":
                sponsored = "4th";
                break;
            case "4th: Certain Religious Workers":
                sponsored = "Certain Religious Workers";
                break;
            case "5th: Non-Regional Center (C5 and T5)":
                sponsored = "5th Non-Regional Center (C5 and T5)";
                break;
            case "5th: Regional Center (I5 and R5)":
                sponsored = "5th Regional Center (I5 and R5)";
                break;
        }

        return getMatchingSponsoredRowData(empList, sponsored);
    }

    /**
     * Unlisted sub-category text keeps the "F1" default.
     */
    private static VBTableRowData getFamilyData(List<VBTableRowData> familyList,
            PriorityDateData priorityDateData) {
        String sponsored = "F1";
        switch (priorityDateData.getSubCategory()) {
            case "F1: Unmarried Sons and Daughters of U.S. Citizens":
                break;
            case "F2A: Spouses and Children of Permanent Residents":
                sponsored = "F2A";
                break;
            case "F2B: Unmarried Sons and Daughters (21 years of age or older) of Permanent Residents":
                sponsored = "F2B";
                break;
            case "F3: Married Sons and Daughters of U.S. Citizens":
                sponsored = "F3";
                break;
            case "F4: Brothers and Sisters of Adult U.S. Citizens":
                sponsored = "F4";
                break;
        }

        return getMatchingSponsoredRowData(familyList, sponsored);
    }

    /**
     * The country is the ISO code the country picker stores (IN, CN, MX, PH, and SV, GT, HN for
     * El Salvador, Guatemala and Honduras); every other code takes the all-chargeability column.
     */
    private static String getVisaBulletinDate(VBTableRowData rowData, String country) {
        // Country codes are compared exactly with equals, so a lower-case code such as "in" falls
        // to the last branch and gets the all-chargeability value; a null country throws
        // NullPointerException.
        String ret = null;
        if (country.equals("IN")) {
            ret = rowData.getIndia();
        } else if (country.equals("CN")) {
            ret = rowData.getChina();
        } else if (country.equals("MX")) {
            ret = rowData.getMexico();
        } else if (country.equals("PH")) {
            ret = rowData.getPhillipines();
        } else if (country.equals("SV") || country.equals("GT")
                || country.equals("HN")) {
            // The three codes share one column; when the row holds null there they fall back to
            // the all-chargeability column, e.g. "HN" on a row with a null Salvador value gets the
            // all-chargeability date.
            if (rowData.getSalvador() != null) {
                ret = rowData.getSalvador();
            } else {
                ret = rowData.getAllChargeabilityColumnValue();
            }
        } else {
            ret = rowData.getAllChargeabilityColumnValue();
        }

        return ret;
    }

    /**
     * Names the two bulletins an alert can come from. Saved alerts store name() ("CURRENT"), while
     * checkIfNewAlert is passed the display name ("current"); the two still match because that
     * comparison ignores case.
     */
    public enum PDAlertType {

        CURRENT("current"), UPCOMING("upcoming");

        private String mDisplayString = null;


        private PDAlertType(String displayString) {
            mDisplayString = displayString;
        }

        public String getDisplayName() {
            return mDisplayString;
        }
    }

    /**
     * Runs over every saved priority date, checking the current bulletin first and then the
     * upcoming one, and returns true if at least one notification was sent. Stored current and
     * upcoming dates must be non-null, since equalsIgnoreCase is called on them. A change is
     * classified in this order: the priority date is now current, the cutoff moved back, moved
     * forward, or gives a zero interval; the first that applies wins. Each branch is gated by
     * checkIfNewAlert, so a matching unseen alert suppresses both the save and the notification.
     */
    public static boolean checkForPDAlertsAndSendNotification(VisaBulletinData visaData,
            Context context) {

        // A new DatabaseHandler is made from the given context on each call; it supplies the
        // records and stores each updated one.
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        VBUrlData currentURLData = visaData.getCurrentBulletin();
        VBUrlData upcomingURLData = visaData.getUpcomingBulletin();
        List<PriorityDateData> priorityDateList = dbHandler.getAllPDList();
        boolean ret = false;

        for (PriorityDateData priorityDateData : priorityDateList) {
            PDAlertData alertData = null;
            String newCurrentDate = PDAlertUtil.getVisaBulletinDate(priorityDateData,
                    currentURLData);
            String newUpcomingDate = PDAlertUtil.getVisaBulletinDate(priorityDateData,
                    upcomingURLData);
            String currentDate = priorityDateData.getCurrentDate();
            String upcomingDate = priorityDateData.getUpcomingDate();
            // The current bulletin date is compared even when it is "NA", whereas the upcoming
            // check below skips "NA".
            if (!currentDate.equalsIgnoreCase(newCurrentDate)) {
                // Being current takes precedence: when the priority date is current under the new
                // bulletin, a plain "Current" notification goes out with no interval, whichever
                // way the cutoff moved.
                if (PDAlertUtil.isMyDateCurrent(priorityDateData, currentURLData)) {
                    if (checkIfNewAlert(priorityDateData, newCurrentDate,
                            PDAlertType.CURRENT.getDisplayName())) {
                        alertData = new PDAlertData();
                        alertData.setPDDataId(priorityDateData.getId());
                        alertData.setAlertType(PDAlertType.CURRENT.name());
                        alertData.setChangedText(newCurrentDate);
                        // The previous text is read from the record before setCurrentDate
                        // overwrites it; swapping these two steps would store the new date as both
                        // previous and changed text.
                        alertData.setPreviousText(priorityDateData.getCurrentDate());
                        alertData.savePDAlertData(context);

                        priorityDateData.setCurrentDate(newCurrentDate);
                        dbHandler.updatePriorityData(priorityDateData);
                        // The in-memory alert list is replaced by just this alert, so the upcoming
                        // checks later in this same pass look only at it.
                        priorityDateData.setAlertDataList(Arrays.asList(alertData));
                        NotificationHelper.sendPriorityDateNotification(context,
                                priorityDateData.getPriorityDate(), "Current");
                        ret = true;
                    }
                } else {
                    // The interval sent with the notification is getIntervalInBetween(old, new),
                    // the reverse argument order of the one isRetrograded tests.
                    if (isRetrograded(currentDate, newCurrentDate)) {
                        if (checkIfNewAlert(priorityDateData, newCurrentDate,
                                PDAlertType.CURRENT.getDisplayName())) {
                            alertData = new PDAlertData();
                            alertData.setPDDataId(priorityDateData.getId());
                            alertData.setAlertType(PDAlertType.CURRENT.name());
                            alertData.setChangedText(newCurrentDate);
                            alertData.setPreviousText(priorityDateData.getCurrentDate());
                            alertData.savePDAlertData(context);

                            priorityDateData.setCurrentDate(newCurrentDate);
                            dbHandler.updatePriorityData(priorityDateData);
                            priorityDateData.setAlertDataList(Arrays.asList(alertData));
                            NotificationHelper.sendPriorityDateNotification(context,
                                    priorityDateData.getPriorityDate(), "Current", "retrograde",
                                    USCISDateUtil.getIntervalInBetween(currentDate, newCurrentDate));
                            ret = true;
                        }
                    } else {
                        if (isUpgraded(currentDate, newCurrentDate)) {
                            if (checkIfNewAlert(priorityDateData, newCurrentDate,
                                    PDAlertType.CURRENT.getDisplayName())) {
                                alertData = new PDAlertData();
                                alertData.setPDDataId(priorityDateData.getId());
                                alertData.setAlertType(PDAlertType.CURRENT.name());
                                alertData.setChangedText(newCurrentDate);
                                alertData.setPreviousText(priorityDateData.getCurrentDate());
                                alertData.savePDAlertData(context);

                                priorityDateData.setCurrentDate(newCurrentDate);
                                dbHandler.updatePriorityData(priorityDateData);
                                priorityDateData.setAlertDataList(Arrays.asList(alertData));
                                NotificationHelper
                                        .sendPriorityDateNotification(context,
                                                priorityDateData.getPriorityDate(), "Current",
                                                "upgrade", USCISDateUtil.getIntervalInBetween(
                                                        currentDate, newCurrentDate));
                                ret = true;
                            }
                        } else {
                            // Reached when the two dates differ as text (checked above) yet
                            // getIntervalInBetween gives 0; the notification then carries an
                            // interval of 0.
                            if (isNoChange(currentDate, newCurrentDate)) {
                                if (checkIfNewAlert(priorityDateData, newCurrentDate,
                                        PDAlertType.CURRENT.getDisplayName())) {

                                    alertData = new PDAlertData();
                                    alertData.setPDDataId(priorityDateData.getId());
                                    alertData.setAlertType(PDAlertType.CURRENT.name());
                                    alertData.setChangedText(newCurrentDate);
                                    alertData.setPreviousText(priorityDateData.getCurrentDate());
                                    alertData.savePDAlertData(context);

                                    priorityDateData.setCurrentDate(newCurrentDate);
                                    dbHandler.updatePriorityData(priorityDateData);
                                    priorityDateData.setAlertDataList(Arrays.asList(alertData));
                                    NotificationHelper.sendPriorityDateNotification(context,
                                            priorityDateData.getPriorityDate(), "Current",
                                            "nochange", 0L);
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
            // A new upcoming date of "NA", such as when the upcoming bulletin is missing or has no
            // matching row, is skipped, so the stored upcoming date is never replaced by "NA"
            // here.
            if (!"NA".equalsIgnoreCase(newUpcomingDate)
                    && !upcomingDate.equalsIgnoreCase(newUpcomingDate)) {
                // Mirrors the current-bulletin checks with the upcoming bulletin, the stored
                // upcoming date and alerts of type UPCOMING.
                if (PDAlertUtil.isMyDateCurrent(priorityDateData, upcomingURLData)) {
                    if (checkIfNewAlert(priorityDateData, newUpcomingDate,
                            PDAlertType.UPCOMING.getDisplayName())) {
                        alertData = new PDAlertData();
                        alertData.setPDDataId(priorityDateData.getId());
                        alertData.setAlertType(PDAlertType.UPCOMING.name());
                        alertData.setChangedText(newUpcomingDate);
                        // Read before setUpcomingDate below overwrites the stored upcoming date,
                        // for the same reason as in the current-bulletin branches.
                        alertData.setPreviousText(priorityDateData.getUpcomingDate());
                        alertData.savePDAlertData(context);

                        priorityDateData.setUpcomingDate(newUpcomingDate);
                        dbHandler.updatePriorityData(priorityDateData);
                        priorityDateData.setAlertDataList(Arrays.asList(alertData));
                        NotificationHelper.sendPriorityDateNotification(context,
                                priorityDateData.getPriorityDate(), "Upcoming");
                        ret = true;
                    }
                } else {
                    if (isRetrograded(upcomingDate, newUpcomingDate)) {
                        if (checkIfNewAlert(priorityDateData, newUpcomingDate,
                                PDAlertType.UPCOMING.getDisplayName())) {
                            alertData = new PDAlertData();
                            alertData.setPDDataId(priorityDateData.getId());
                            alertData.setAlertType(PDAlertType.UPCOMING.name());
                            alertData.setChangedText(newUpcomingDate);
                            alertData.setPreviousText(priorityDateData.getUpcomingDate());
                            alertData.savePDAlertData(context);

                            priorityDateData.setUpcomingDate(newUpcomingDate);
                            dbHandler.updatePriorityData(priorityDateData);
                            priorityDateData.setAlertDataList(Arrays.asList(alertData));
                            NotificationHelper.sendPriorityDateNotification(context,
                                    priorityDateData.getPriorityDate(), "Upcoming", "retrograde",
                                    USCISDateUtil.getIntervalInBetween(upcomingDate,
                                            newUpcomingDate));
                            ret = true;
                        }
                    } else {
                        if (isUpgraded(upcomingDate, newUpcomingDate)) {
                            if (checkIfNewAlert(priorityDateData, newUpcomingDate,
                                    PDAlertType.UPCOMING.getDisplayName())) {
                                alertData = new PDAlertData();
                                alertData.setPDDataId(priorityDateData.getId());
                                alertData.setAlertType(PDAlertType.UPCOMING.name());
                                alertData.setChangedText(newUpcomingDate);
                                alertData.setPreviousText(priorityDateData.getUpcomingDate());
                                alertData.savePDAlertData(context);

                                priorityDateData.setUpcomingDate(newUpcomingDate);
                                dbHandler.updatePriorityData(priorityDateData);
                                priorityDateData.setAlertDataList(Arrays.asList(alertData));
                                NotificationHelper.sendPriorityDateNotification(context,
                                        priorityDateData.getPriorityDate(), "Upcoming", "upgrade",
                                        USCISDateUtil.getIntervalInBetween(upcomingDate,
                                                newUpcomingDate));
                                ret = true;
                            }
                        } else {
                            if (isNoChange(upcomingDate, newUpcomingDate)) {
                                if (checkIfNewAlert(priorityDateData, newUpcomingDate,
                                        PDAlertType.UPCOMING.getDisplayName())) {
                                    alertData = new PDAlertData();
                                    alertData.setPDDataId(priorityDateData.getId());
                                    alertData.setAlertType(PDAlertType.UPCOMING.name());
                                    alertData.setChangedText(newUpcomingDate);
                                    alertData.setPreviousText(priorityDateData.getUpcomingDate());
                                    alertData.savePDAlertData(context);

                                    priorityDateData.setUpcomingDate(newUpcomingDate);
                                    dbHandler.updatePriorityData(priorityDateData);
                                    priorityDateData.setAlertDataList(Arrays.asList(alertData));
                                    NotificationHelper.sendPriorityDateNotification(context,
                                            priorityDateData.getPriorityDate(), "Upcoming",
                                            "nochange", 0L);
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Recomputes getIntervalInBetween(newDate, oldDate) and reports a retrogression for a negative
     * value; zero counts as neither retrograde nor upgrade.
     */
    private static boolean isRetrograded(String oldDate, String newDate) {
        long interval = USCISDateUtil.getIntervalInBetween(newDate, oldDate);
        if (interval == 0) {
            return false;
        }
        return (interval < 0);
    }

    /**
     * Uses the same interval as isRetrograded, with a positive value meaning an upgrade; for one
     * interval value exactly one of these three checks is true.
     */
    private static boolean isUpgraded(String oldDate, String newDate) {
        long interval = USCISDateUtil.getIntervalInBetween(newDate, oldDate);
        if (interval == 0) {
            return false;
        }
        return (interval > 0);
    }

    /**
     * True only when the interval is exactly 0, whatever the two strings look like.
     */
    private static boolean isNoChange(String oldDate, String newDate) {
        long interval = USCISDateUtil.getIntervalInBetween(newDate, oldDate);
        if (interval == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when an unseen alert of the same type already records this new date, e.g. an
     * unseen CURRENT alert with changed text D blocks another CURRENT alert for D, but once it is
     * marked seen the same date can alert again. The alert list must be non-null here, unlike in
     * the two counting methods below.
     */
    private static boolean checkIfNewAlert(PriorityDateData priorityDateData, String newDate,
            String type) {
        boolean isNewAlert = true;
        List<PDAlertData> alertList = priorityDateData.getAlertDataList();
        for (PDAlertData pdAlertData : alertList) {
            if (type.equalsIgnoreCase(pdAlertData.getAlertType())) {
                if (!pdAlertData.isSeen() && pdAlertData.getChangedText().equalsIgnoreCase(newDate)) {
                    isNewAlert = false;
                }
            }
        }

        return isNewAlert;
    }

    /**
     * True when at least one alert is unseen; a null or empty list gives false through
     * CollectionUtils.isNotEmpty.
     */
    public static boolean isNewAlertPresent(PriorityDateData priorityDateData) {
        boolean check = false;
        List<PDAlertData> alertList = priorityDateData.getAlertDataList();
        if (CollectionUtils.isNotEmpty(alertList)) {
            for (PDAlertData pdAlertData : alertList) {
                if (!pdAlertData.isSeen()) {
                    check = true;
                }
            }
        }
        return check;
    }

    /**
     * Counts unseen alerts, e.g. three alerts of which one is seen give 2; a null or empty list
     * gives 0.
     */
    public static int getNewAlertCount(PriorityDateData priorityDateData) {
        int count = 0;
        List<PDAlertData> alertList = priorityDateData.getAlertDataList();
        if (CollectionUtils.isNotEmpty(alertList)) {
            for (PDAlertData pdAlertData : alertList) {
                if (!pdAlertData.isSeen()) {
                    count++;
                }
            }
        }
        return count;
    }
}
