/*
 * Static helpers that shape visa bulletin link data: grouping bulletin links into a map keyed by
 * fiscal year in descending key order, copying the parsed page links into a VisaBulletinData for
 * storage, and slicing titles into a year or month part. The title helpers assume the year is the
 * last four characters of the trimmed title.
 */
package com.midador.helper;

import com.midador.data.api.VisaBulletinDataApi;
import com.midador.data.api.VisaBulletinURLDataApi;
import com.midador.data.model.VBUrlData;
import com.midador.data.model.VisaBulletinData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VBHelper {

    /**
     * Takes the last four characters of each title as its year, then rescans every link for titles
     * containing that year. A repeated year rebuilds the same list and overwrites the same key;
     * e.g. "October 2016" yields the key "Fiscal Year 2016".
     */
    public static Map<String, List<VBUrlData>> extractYearToUrlData(List<VBUrlData> vbUrls) {

        Map<String, List<VBUrlData>> yearToUrlDataMap = new HashMap<>();

        for (VBUrlData vbUrlData : vbUrls) {

            // fetch year from title
            String title = vbUrlData.getTitle();
            // These titles are skipped only as key sources; the inner scan can still add them to
            // another year's list if their title contains that year.
            if(title.contains("July 2007") || title.contains("Update on July Visa Availability")) {
                continue;
            }
            String year = title.substring(title.length() - 4);

            List<VBUrlData> vbUrlDataList = new ArrayList<>();

            for (VBUrlData urlData : vbUrls) {
                if(urlData.getTitle().contains(year)) {
                    vbUrlDataList.add(urlData);
                }
            }

            String finalKey = "Fiscal Year " + year;
            yearToUrlDataMap.put(finalKey, vbUrlDataList);
        }

        // Comparing rhs to lhs orders keys descending as strings. All keys share the "Fiscal Year
        // " prefix and a four-character year, so "Fiscal Year 2017" sorts before "Fiscal Year
        // 2016".
        Map<String, List<VBUrlData>> sortedMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                //reverse order
                return rhs.compareTo(lhs);
            }
        });
        sortedMap.putAll(yearToUrlDataMap);

        return sortedMap;
    }


    /** Convert data to be inserted into db*/

    public static VisaBulletinData convertFromApiToDomain(VisaBulletinDataApi dataApi) {
        // The current link, upcoming link and older-link list must all be set on dataApi, since
        // each is read directly here and in the loop below.
        VisaBulletinData vbData = new VisaBulletinData(new VBUrlData(dataApi.getCurrentBulletinURL().getURL(),
                dataApi.getCurrentBulletinURL().getTitle()),
                new VBUrlData(dataApi.getUpcomingBulletinURL().getURL(),
        dataApi.getUpcomingBulletinURL().getTitle()));

        List<VBUrlData> olderBulletinList = new ArrayList<>();
        List<VisaBulletinURLDataApi> oldListApi = dataApi.getOlderBulletinURLList();
        for (VisaBulletinURLDataApi oldApi : oldListApi) {
            VBUrlData dt = new VBUrlData(oldApi.getURL(), oldApi.getTitle());
            olderBulletinList.add(dt);
        }
        vbData.setOlderBulletinList(olderBulletinList);
        return vbData;
    }


    /**
     * Drops the first 17 characters of the trimmed title; a shorter title throws
     * StringIndexOutOfBoundsException.
     */
    public static String displayYear(String urlTitle) {
        return urlTitle.trim().substring(17);
    }

    public static String getYear(String urlTitle) {
        String currUrl = urlTitle.trim();
        return currUrl.substring(currUrl.length()-4);
    }

    /**
     * Keeps everything before the last four characters, including the separating space: "March
     * 2017" gives "March ".
     */
    public static String getMonth(String urlTitle) {
        String currUrl = urlTitle.trim();
        return currUrl.substring(0, currUrl.length()-4);
    }

}
