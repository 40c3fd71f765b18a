package com.midador.helper;

import android.content.Context;
import android.util.Log;

import com.midador.data.api.VisaBulletinDataApi;
import com.midador.data.api.VisaBulletinURLDataApi;
import com.midador.data.model.VisaBulletinData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches the bulletin index page and compares its current and upcoming bulletins with the stored
 * copy. Only when they differ does it download each bulletin's tables and save the result.
 */
public class VBConnector {

    private static String VISA_BULLETIN_URL = "https://travel.state.gov/content/visas/en/law-and-policy/bulletin.html";
    private static final int TIMEOUT_VALUE = 40000;

    private static String VISA_URL_PREFIX = "https://travel.state.gov";


    /**
     * Returns the stored data unchanged when the page lists the same current and upcoming
     * bulletins as the database. Otherwise it builds, saves and returns fresh data. Download and
     * parse failures are logged here, not thrown; a failed save throws.
     */
    public VisaBulletinData parseVisaBulletin(Context context) {
        boolean updateOrInsert = true;
        VisaBulletinData dFromDB = VisaBulletinData.getVBDataFromDB(context);
        VisaBulletinDataApi dataApi = null;
        try {
            String response = downloadUrl(VISA_BULLETIN_URL);
            if (response != null) {
                Document document = Jsoup.parse(response);
                Element tag = document.getElementById("recent_bulletins");
                List<VisaBulletinURLDataApi> currentAndUpCommingBulletin = new ArrayList<>();
                if (tag != null) {
                    Elements lisTags = tag.select("li");
                    for (Element l : lisTags) {
                        Elements divelements = l.select("div");
                        // Each li is expected to hold a div whose first child is the bulletin
                        // link.
                        Element aElements = divelements.first().child(0);
                        String href = aElements.attr("href");
                        // An href of zero or one character counts as no link yet. The entry is
                        // still added, as a "Coming Soon" placeholder with an empty URL, so list
                        // positions stay fixed.
                        if(stringIsEmpty(href)) {
                            currentAndUpCommingBulletin.add(new VisaBulletinURLDataApi("","Coming Soon"));
                        } else {
                            currentAndUpCommingBulletin.add(new VisaBulletinURLDataApi(VISA_URL_PREFIX + href, aElements.attr("title")));
                        }
                    }
                    // Order matters: the first list item is the current bulletin and the second is
                    // the upcoming one. Any later items are ignored, and fewer than two items
                    // throw into the catch below.
                    dataApi = new VisaBulletinDataApi(currentAndUpCommingBulletin.get(0), currentAndUpCommingBulletin.get(1), null);
                }

                // With nothing stored yet, no comparison is made, so the first run always writes.
                if (null != dFromDB && dFromDB.isSameCurrentAndUpcoming(dataApi)) {
                    updateOrInsert = false;
                }
                if (updateOrInsert) {
                    // Older bulletins are scraped only when a write will follow.
                    Elements olderBulletins = document.select("dl.data_show_hide > dd");
                    List<VisaBulletinURLDataApi> olderBulletinURLList = new ArrayList<>();
                    for (Element dd : olderBulletins) {
                        Elements liPTags = dd.select("li > p");
                        for (Element p : liPTags) {
                            // The link is taken as the first child of each p.
                            Element aElements = p.child(0);
                            VisaBulletinURLDataApi blt = new VisaBulletinURLDataApi(VISA_URL_PREFIX + aElements.attr("href"), aElements.attr("title"));
                            olderBulletinURLList.add(blt);
                        }
                    }
                    dataApi.setOlderBulletinURLList(olderBulletinURLList);
                }
            }
        } catch (Throwable t) {
            // Any failure is logged and nothing is written: without the complete parsed page the
            // stored data is returned below.
            Log.e("USCISAPP", "Couldn't parse visa bulletin");
            updateOrInsert = false;
        }
        if (updateOrInsert && dataApi != null) {
            //Overwrite child objects here to store object in DB
            VisaBulletinData vbData = VBHelper.convertFromApiToDomain(dataApi);
            VBTableConnector tableConnector = new VBTableConnector();
            // The current bulletin is always replaced with its parsed table data. Upcoming and
            // previous are replaced only with a non-empty URL, so the "Coming Soon" placeholder is
            // never fetched.
            vbData.setCurrentBulletin(tableConnector.parseTableData(vbData.getCurrentBulletin().getURL(), vbData.getCurrentBulletin().getTitle()));
            if (null!=vbData.getUpcomingBulletin() && StringUtils.isNotEmpty(vbData.getUpcomingBulletin().getURL())) {
                vbData.setUpcomingBulletin(tableConnector.parseTableData(vbData.getUpcomingBulletin().getURL(), vbData.getUpcomingBulletin().getTitle()));
            }
            if (null != vbData.getPreviousBulletin() && StringUtils.isNotEmpty(vbData.getPreviousBulletin().getURL())) {
                vbData.setPreviousBulletin(tableConnector.parseTableData(vbData.getPreviousBulletin().getURL(), vbData.getPreviousBulletin().getTitle()));
            }
            // Saved before returning, so the next call compares against this data.
            vbData.saveVisaBulletin(context);
            return vbData;
        } else {
            return dFromDB;
        }
    }


    /**
     * Obtain data for USCIS VisaBulletin and handle any errors.
     *
     * @param urlStr
     *            USCIS url for the HTML content of Visa Bulletin
     * @return data with HTML source from parsed visa bulletin to be inserted to
     *         db
     * @throws IOException
     *             if connection encounter problem or http response status is
     *             not 200.
     */

    private String downloadUrl(String urlStr) throws IOException {

        InputStream is = null;
        HttpsURLConnection con = null;

        try {
            URL url = new URL(urlStr);

            con = (HttpsURLConnection) url.openConnection();

            // Connect and read each get TIMEOUT_VALUE milliseconds, i.e. 40 seconds.
            con.setConnectTimeout(TIMEOUT_VALUE);
            con.setReadTimeout(TIMEOUT_VALUE);

            con.connect();

            int response = con.getResponseCode();
            // Any status other than 200, including redirects, is turned into a USCISException.
            if(response != HttpsURLConnection.HTTP_OK) {
                // Throw exception HTTP connection is not ok
                throw new USCISException("Http connection to VISA website problem. Http code" + response);
            }
            is = con.getInputStream();
            return readIt(is);
        } catch(SSLHandshakeException e) {
            throw new USCISException("USCIS Certificate expired.");
        } catch(SocketTimeoutException e) {
            throw new USCISException("Slow Server or Connection Timeout");
        } catch (Throwable e) {
            // Rethrows as is, so the non-200 message is not rewrapped as a timeout.
            if(e instanceof USCISException) {
                throw (USCISException)e;
            }
            throw new USCISException("Slow Server or Timeout " + e.getMessage());
        } finally {
            // Only the stream is closed here.
            if(is !=null) {
                is.close();
            }
        }
    }

    /**
     * Reads an InputStream into a String.
     *
     * @param stream
     *            valid InputStream, not null
     * @return String of data obtained from inputstream
     * @throws IOException
     *             if malfunction reading the inputstream
     * @throws UnsupportedEncodingException
     *             when reading from inputstream with charset type invalid
     */
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        BufferedReader br = new BufferedReader(reader);
        String line;
        StringBuffer page = new StringBuffer();

        // readLine drops line terminators, so each line is joined with a line break.
        while ((line = br.readLine()) != null) {
            page.append(line).append('\n');
        }

        br.close();

        return page.toString();
    }


    /**
     * Check if string is null or at most one character long.
     */
    private boolean stringIsEmpty(String string) {
        // Treats null, "" and any single character, such as "/", as empty.
        return string == null || string.length() <= 1;
    }

}
