/*
 * Formats, parses and compares the date strings the app stores and shows. It uses four patterns: a
 * display timestamp with 'at' and a 12-hour clock, a 24-hour pattern for the database, MM/dd/yyyy
 * for applied and priority dates, and ddMMMyy for bulletin dates. The parsing helpers do not
 * throw; on a bad string they fall back to 0 millis, the input string, false or -1. The range
 * checks parse both dates and compare the whole-day gap in either direction. getIntervalInBetween
 * and isMyDateCurrent also accept the markers C and U, parsing dates through convertToDate; all
 * patterns use the default locale and time zone.
 */
package com.midador.helper;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class USCISDateUtil {

    /**
     * Uses the same pattern that timestampToLong reads and longToTimestamp writes, e.g. Mar 05,
     * 2021 at 02:07:09 PM, so a value produced here can be parsed back.
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss a");
        return dateFormat.format(new Date());
    }
    
    /**
     * The 24-hour numeric pattern has no month names, e.g. 2021-03-05 14:07:09, so it sorts as
     * text in time order.
     */
    public static String getCurrentTimestampForDB() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }
    

    /**
     * Inverse of longToTimestamp, kept to whole seconds; an unparseable string yields 0, the
     * epoch, instead of an exception.
     */
    public static long timestampToLong(final String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss a");
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Timestamp(parsedDate == null ? 0 : parsedDate.getTime()).getTime();
    }

    public static String longToTimestamp(final long generatedTimestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss a");
        Date date = new Date(generatedTimestamp);
        return dateFormat.format(date);
    }

    public static String convertLongToDateApplied(final long dateAppliedLong) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(dateAppliedLong);
        return dateFormat.format(date);
    }

    public static String convertLongToMMMddyyyy(final long longDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date date = new Date(longDate);
        return simpleDateFormat.format(date);
    }

    /**
     * Turns an MM/dd/yyyy string into upper-case MMM dd, yyyy, e.g. 03/05/2021 becomes MAR 05,
     * 2021 in an English locale; an unparseable input is returned unchanged.
     */
    public static String convertToMMMddyyyy(String pDDateStr) {
        SimpleDateFormat fromUser = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;
        try {
            date = myFormat.parse(pDDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? pDDateStr : fromUser.format(date).toUpperCase();
    }
    
    /**
     * Both strings are MM/dd/yyyy. The gap is truncated to whole days and its sign ignored, so
     * 01/01/2020 against 01/31/2020 (30 days) is in range while 02/01/2020 (31 days) is not. A
     * parse failure in either string gives false.
     */
    public static boolean isThirtyDayRange(final String calculatedDate, final String pdGotCurrent) {
        Date calculatedDateDate;
        Date pdGotCurrentDate;
        boolean isThirtyDayRange = false;
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            calculatedDateDate = sdf.parse(calculatedDate);
            pdGotCurrentDate = sdf.parse(pdGotCurrent);
            long diff = calculatedDateDate.getTime() - pdGotCurrentDate.getTime();
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (Math.abs(days) < 31) {
                isThirtyDayRange = true;
            }
            return isThirtyDayRange;
        } catch (ParseException e) {
            return isThirtyDayRange;
        }
    }
    
    /**
     * Same calculation as isThirtyDayRange with a limit of under 4 whole days, so gaps of up to 3
     * days either way count.
     */
    public static boolean is3DayRange(final String calculatedDate, final String current) {
        Date calculatedDateDate;
        Date pdGotCurrentDate;
        boolean inRange = false;
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            calculatedDateDate = sdf.parse(calculatedDate);
            pdGotCurrentDate = sdf.parse(current);
            long diff = calculatedDateDate.getTime() - pdGotCurrentDate.getTime();
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (Math.abs(days) < 4) {
                inRange = true;
            }
            return inRange;
        } catch (ParseException e) {
            return inRange;
        }
    }

    /**
     * Compares a millisecond time with now in either direction; true while the truncated gap is at
     * most 7 whole days.
     */
    public static boolean isSevenDayRange(final long startMillis) {
        boolean inRange = false;
        long diff = startMillis - System.currentTimeMillis();
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        if (Math.abs(days) < 8) {
            inRange = true;
        }
        return inRange;
    }

    /**
     * True when the two times fall on different calendar days in the default time zone, so 23:59
     * yesterday counts as over at 00:01 today even though only two minutes passed.
     */
    public static boolean isOneDayOver(final long updateTime) {
        Date startDate = new Date(updateTime);
        Date nowDate = new Date(System.currentTimeMillis());
        return !DateUtils.isSameDay(startDate, nowDate);
    }
    
    /**
     * Same calculation as isThirtyDayRange with a limit of under 366 whole days, so exactly one
     * non-leap year apart still counts.
     */
    public static boolean isYearRange(final String calculatedDate, final String freshDate) {
        Date calculatedDateDate;
        Date currentDate;
        boolean inRange = false;
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            calculatedDateDate = sdf.parse(calculatedDate);
            currentDate = sdf.parse(freshDate);
            long diff = calculatedDateDate.getTime() - currentDate.getTime();
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (Math.abs(days) < 366) {
                inRange = true;
            }
            return inRange;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inRange;
    }

    /**
     * Parses MM/dd/yyyy to millis at local midnight. A bad string gives 0, which
     * convertLongToDateApplied then formats as the epoch date.
     */
    public static long convertDateAppliedToLong(final String utcDateAppliedString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date parsedDate = null;
        try {
            parsedDate = simpleDateFormat.parse(utcDateAppliedString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Timestamp timestamp = new Timestamp(parsedDate == null ? 0 : parsedDate.getTime());
        return timestamp.getTime();
    }

    public static String getCurrentDateAsddMMMyy() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMMyy");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Turns an MM/dd/yyyy string into the upper-case ddMMMyy bulletin form, e.g. 03/05/2021
     * becomes 05MAR21; an unparseable input is returned unchanged.
     */
    public static String getFormattedDateForVB(final String vbEffectiveDateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date parsedDate = null;
        try {
            parsedDate = simpleDateFormat.parse(vbEffectiveDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat bulletinDateFormat = new SimpleDateFormat("ddMMMyy");
        return parsedDate == null ? vbEffectiveDateString : bulletinDateFormat.format(parsedDate).toUpperCase();
    }


    /**
     * Splits a day count into 365-day years and 30-day months. 200 gives 200 Days, 365 gives 1
     * Year, 390 gives 1 Year 25 Days, 395 gives 1 Yr 1 Mo, and 400 gives 1 Yr 1 Mo 5 Days. The
     * long Year wording is used only when there are no whole months.
     */
    public static String getWaitingTime(final int totalDays) {
        int totalYears = totalDays / 365;
        if (totalYears < 1) {
            return totalDays + " Days";
        }
        int leastYearsConvertedDays = totalDays % 365;
        int totalMonths = leastYearsConvertedDays / 30;
        if (totalMonths < 1) {
            if (leastYearsConvertedDays == 0) {
                return totalYears + " Year";
            }
            if (leastYearsConvertedDays == 1) {
                return totalYears + " Year " + leastYearsConvertedDays + " Day";
            }
            return totalYears + " Year " + leastYearsConvertedDays + " Days";
        }
        int leastDaysConvertedMonths = leastYearsConvertedDays % 30;
        if (leastDaysConvertedMonths < 1) {
            return totalYears + " Yr " + totalMonths + " Mo";
        }
        if (leastDaysConvertedMonths == 1) {
            return totalYears + " Yr " + totalMonths + " Mo " + leastDaysConvertedMonths + " Day";
        }
        return totalYears + " Yr " + totalMonths + " Mo " + leastDaysConvertedMonths + " Days";
    }
    
    /**
     * This method provides the interval between two date string calculated date(C) Final date(C)
     * returns 0 If dates are equal. -1 is something wrong has occurred else difference value
     */
    public static long getIntervalInBetween(String calculatedDate, String finalDate) {
        long returnValue = -1;
        Date calDateToBeSet = null;
        Date finalDateToBeSet = null;
        // C and U markers, and strings of 6 characters or fewer (shorter than a ddMMMyy value such
        // as 01JAN20), are not parsed and leave the date null.
        if (StringUtils.isNotEmpty(calculatedDate) && !calculatedDate.equalsIgnoreCase("C")
                && !calculatedDate.equalsIgnoreCase("U") && calculatedDate.length() > 6) {
            calDateToBeSet = convertToDate(calculatedDate);
        }
        if (StringUtils.isNotEmpty(finalDate) && !finalDate.equalsIgnoreCase("C")
                && !finalDate.equalsIgnoreCase("U") && finalDate.length() > 6) {
            finalDateToBeSet = convertToDate(finalDate);
        }

        // When both dates parse, the result is the calculated date minus the final date in whole
        // days, truncated toward zero, e.g. 10JAN20 against 01JAN20 gives 9.
        if (calDateToBeSet != null && finalDateToBeSet != null) {
            if (calDateToBeSet.compareTo(finalDateToBeSet) == 0) {
                returnValue = 0;
            } else {
                long diff = calDateToBeSet.getTime() - finalDateToBeSet.getTime();
                returnValue = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            }
        } else if (StringUtils.isNotEmpty(finalDate) && finalDate.equalsIgnoreCase("C")
                && calDateToBeSet != null) {
            // When the final date is C, the calculated date is measured against now. Both branches
            // compute the same signed gap, so a calculated date in the past gives a negative
            // count. Any other mix of inputs leaves the -1 default.
            Date today = new Date();
            if (today.after(calDateToBeSet)) {
                long diff = calDateToBeSet.getTime() - today.getTime();
                returnValue = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } else if (today.before(calDateToBeSet)) {
                long diff = calDateToBeSet.getTime() - today.getTime();
                returnValue = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } else {
                // If dates are equal.
                returnValue = 0;
            }
        }
        return returnValue;
    }
    
    /**
     * C means current; U, short or unparseable text gives false. Otherwise the applicant date must
     * fall strictly before the official date, so equal dates are not current.
     */
    public static boolean isMyDateCurrent(String visaDateType, String officialCurrentText) {
        Date officialCurrentDate = null;
        Date applicantDate = null;
        boolean myDateCurrent = false;

        if (StringUtils.isNotEmpty(officialCurrentText) && officialCurrentText.equalsIgnoreCase("C")) {
            myDateCurrent = true;
        } else if (StringUtils.isNotEmpty(officialCurrentText) && !officialCurrentText.equalsIgnoreCase("U") && officialCurrentText.length() > 6) {
            officialCurrentDate = convertToDate(officialCurrentText);
            applicantDate = convertToDate(visaDateType);

            if (applicantDate != null && officialCurrentDate != null) {
                myDateCurrent = applicantDate.before(officialCurrentDate);
            }
        }
        return myDateCurrent;
    }

    /**
     * Tries ddMMMyy first and falls back to MM/dd/yyyy; when neither parses it returns null, which
     * both callers treat as no date.
     */
    private static Date convertToDate(final String caldateOrCurrentDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy");
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(caldateOrCurrentDate);
        } catch (ParseException e) {
            sdf = new SimpleDateFormat("MM/dd/yyyy");
            try {
                parsedDate = sdf.parse(caldateOrCurrentDate);
            } catch (ParseException e1) {
            }
        }
        return parsedDate;
    }

}
