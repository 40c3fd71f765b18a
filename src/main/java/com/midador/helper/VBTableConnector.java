/*
 * Downloads one visa bulletin page over HTTPS and turns two of its tables into employment and
 * family row data. parseTableData drives the flow. downloadUrl fetches the page and turns any
 * failure into USCISException, and readIt joins the body lines. Jsoup then parses the page, and
 * each parse method picks a table, collects the td text of every tr in order, and passes the rows
 * to a converter that wraps each one in VBTableRowData. Failures are logged, not thrown.
 */
package com.midador.helper;

import android.util.Log;

import com.midador.data.model.VBTableRowData;
import com.midador.data.model.VBUrlData;
import com.midador.data.model.VBUrlEmploymentData;
import com.midador.data.model.VBUrlFamilyData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.collections4.CollectionUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VBTableConnector {

    /**
     * Fixed bulletin page, used only by main.
     */
    private static String VISA_BULLETIN_URL = "https://travel.state.gov/content/visas/en/law-and-policy/bulletin/2017/visa-bulletin-for-february-2017.html";
    /**
     * Used for both the connect and read timeouts, in milliseconds, so each is 40 seconds.
     */
    private static final int TIMEOUT_VALUE = 40000;

    /**
     * Manual run that fetches the fixed page and prints six columns of every employment row, then
     * every family row. When parseTableData returns null, the first getter call here throws.
     */
    public static void main(String[] args) {
        VBTableConnector connector = new VBTableConnector();
        VBUrlData vbUrlData = connector.parseTableData(VISA_BULLETIN_URL, "title");
        for (VBTableRowData empTableRowData : vbUrlData.getVBUrlEmploymentData().getEmploymentTableData()) {
            System.out.println(empTableRowData.getSponsoredColumn());
            System.out.println(empTableRowData.getAllChargeabilityColumnValue());
            System.out.println(empTableRowData.getChina());
            System.out.println(empTableRowData.getIndia());
            System.out.println(empTableRowData.getMexico());
            System.out.println(empTableRowData.getPhillipines());
        }
        System.out.println("------------------------------------------");
        for (VBTableRowData familyTableRowData : vbUrlData.getVBUrlFamilyData().getFamilyTableData()) {
            System.out.println(familyTableRowData.getSponsoredColumn());
            System.out.println(familyTableRowData.getAllChargeabilityColumnValue());
            System.out.println(familyTableRowData.getChina());
            System.out.println(familyTableRowData.getIndia());
            System.out.println(familyTableRowData.getMexico());
            System.out.println(familyTableRowData.getPhillipines());
        }
    }


    /**
     * Returns null when the download fails. Employment data is set before family data, so a
     * failure in the family table returns a result with employment rows and no family rows.
     */
    public VBUrlData parseTableData(String url, String title) {
        VBUrlData data = null;
        try {
            String response = downloadUrl(url);
            if (response != null) {
                Document document = Jsoup.parse(response);
                data = new VBUrlData(url, title);
                data.setVBUrlEmploymentData(parseEmploymentBasedData(document, url, title));
                data.setVBUrlFamilyData(parseFamilyBasedData(document, url, title));
            }
        } catch (Throwable t) {
            Log.e("USCISAPP", "Couldn't parse visa bulletin");
        }
        return data;
    }

    private VBUrlFamilyData parseFamilyBasedData(Document document, String url, String title) {
        VBUrlFamilyData vbUrlFamilyData;
        if(null != document) {
            // The table is looked up by class first. Pages without that class fall back to
            // choosing by position among the tables inside elements of class "grid".
            Elements familyTableElement = document.getElementsByClass("visabulletinmaintable");
            Element familyTable;
            if(CollectionUtils.isEmpty(familyTableElement)) {
                Elements tagNodes = document.getElementsByClass("grid");

                // With more than six grid elements, the fourth table (index 3) is taken, otherwise
                // the second (index 1). Too few tables throws IndexOutOfBoundsException, which
                // parseTableData catches.
                if(tagNodes.size() > 6 ) {
                    familyTable = tagNodes.select("table").get(3);
                } else {
                    familyTable = tagNodes.select("table").get(1);
                }

            } else {
                familyTable = familyTableElement.select("table").first();
            }
            // select("tr") also matches rows of nested tables. Rows made only of th cells give
            // empty lists because only td text is kept.
            Elements tableRows = familyTable.select("tr");
            // Keys run from 0 upward and LinkedHashMap keeps insertion order, so the converter
            // sees rows in page order.
            LinkedHashMap<Integer, List<String>> rowNumberToRowMap = new LinkedHashMap<>();
            Integer rowNumber = 0;
            for (Element tr : tableRows) {
                Elements tds = tr.select("td");
                List<String> trData = new ArrayList<>();
                for (Element td : tds) {
                    // Jsoup's text() returns the cell's combined text with whitespace normalized,
                    // without markup.
                    trData.add(td.text());
                }
                rowNumberToRowMap.put(rowNumber, trData);
                rowNumber++;
            }
            vbUrlFamilyData = convertToFamilyData(rowNumberToRowMap);
        } else {
            vbUrlFamilyData = null;
        }
        return vbUrlFamilyData;
    }

    private VBUrlEmploymentData parseEmploymentBasedData(Document document, String url, String title) {
        VBUrlEmploymentData vbUrlEmploymentData;
        if(null != document) {
            Element employmentTable;
            Elements empTableElement = document.getElementsByClass("visabulletinemploymenttable");
            if(CollectionUtils.isEmpty(empTableElement)) {
                Elements tagNodes = document.getElementsByClass("grid");

                // Same lookup as for the family table but at other positions: with more than six
                // grid elements the sixth table (index 5), otherwise the third (index 2).
                if(tagNodes.size() > 6 ) {
                    employmentTable = tagNodes.select("table").get(5);
                } else {
                    employmentTable = tagNodes.select("table").get(2);
                }

            } else {
                employmentTable = empTableElement.select("table").first();
            }
            Elements tableRows = employmentTable.select("tr");
            LinkedHashMap<Integer, List<String>> rowNumberToRowMap = new LinkedHashMap<>();
            Integer rowNumber = 0;
            for (Element tr : tableRows) {
                Elements tds = tr.select("td");
                List<String> trData = new ArrayList<>();
                for (Element td : tds) {
                    trData.add(td.text());
                }
                rowNumberToRowMap.put(rowNumber, trData);
                rowNumber++;
            }
            vbUrlEmploymentData = convertToEmpData(rowNumberToRowMap);
        } else {
            vbUrlEmploymentData = null;
        }
        return vbUrlEmploymentData;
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

        // A non-200 status, TLS handshake failure or timeout reaches the caller as USCISException.
        // So does any other error, such as a malformed URL or a non-HTTPS URL failing the cast,
        // with the original message appended.
        InputStream is = null;
        HttpsURLConnection con = null;

        try {
            URL url = new URL(urlStr);

            con = (HttpsURLConnection) url.openConnection();

            con.setConnectTimeout(TIMEOUT_VALUE);
            con.setReadTimeout(TIMEOUT_VALUE);

            con.connect();

            int response = con.getResponseCode();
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
            // The non-200 check throws inside the try, so it lands here and is rethrown as is
            // rather than wrapped again.
            if(e instanceof USCISException) {
                throw (USCISException)e;
            }
            throw new USCISException("Slow Server or Timeout " + e.getMessage());
        } finally {
            // Closed on success and on failure; if connect or the status check failed, the stream
            // was never opened and stays null.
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
        // Decodes the body as UTF-8 regardless of any charset the server declares.
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        BufferedReader br = new BufferedReader(reader);
        String line;
        StringBuffer page = new StringBuffer();

        // readLine drops line terminators, so each line is joined with a line break.
        while ((line = br.readLine()) != null) {
            // Every line, the last one included, ends with '\n' in the result, and an empty stream
            // gives an empty string.
            page.append(line).append('\n');
        }

        // Closing the BufferedReader also closes the wrapped InputStreamReader and the stream
        // beneath it.
        br.close();

        return page.toString();
    }


    /**
     * Iterates keys in insertion order, so the rows keep page order. Each row's cell list, which
     * is empty for rows without td cells, is passed to VBTableRowData.
     */
    private VBUrlEmploymentData convertToEmpData(LinkedHashMap<Integer, List<String>> rowNumberToRowMap) {
        Set<Integer> keySet = rowNumberToRowMap.keySet();
        List<VBTableRowData> tableRows = new ArrayList<>();
        for (Integer rowKey : keySet) {
            List<String> rowColumnValues = rowNumberToRowMap.get(rowKey);
            VBTableRowData tableRowData = new VBTableRowData(rowColumnValues);
            tableRows.add(tableRowData);
        }
        return new VBUrlEmploymentData(tableRows);
    }


    /**
     * Same conversion as convertToEmpData, wrapped as family data; an empty map gives an empty row
     * list rather than null.
     */
    private VBUrlFamilyData convertToFamilyData(LinkedHashMap<Integer, List<String> > rowNumberToRowMap) {
        Set<Integer> keySet = rowNumberToRowMap.keySet();
        List<VBTableRowData> tableRows = new ArrayList<>();
        for (Integer rowKey : keySet) {
            List<String> rowColumnValues = rowNumberToRowMap.get(rowKey);
            VBTableRowData tableRowData = new VBTableRowData(rowColumnValues);
            tableRows.add(tableRowData);
        }
        return new VBUrlFamilyData(tableRows);
    }
}
