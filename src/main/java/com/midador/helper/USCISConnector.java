/*
 * Looks up one case on the USCIS online case-status page. getCurrentCaseStatusFromUSCIS first
 * checks connectivity, then posts the receipt number as a form field and reads the whole HTML
 * reply. It hands that reply to parseCaseStatusData, which uses jsoup to pull the status heading
 * and the description paragraphs into a CaseDataApi. Every failure along the way (network, HTTP,
 * TLS, timeout or page content) reaches the caller as a USCISException with a readable message.
 * The only instance state is the Context, which is used for the connectivity check.
 */
package com.midador.helper;

import android.content.Context;
import android.net.Uri;

import com.midador.data.api.CaseDataApi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class USCISConnector {

	private static String CASE_STATUS_URL = "https://egov.uscis.gov/casestatus/mycasestatus.do";
	private Context context;
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each phase may take up
	 * to 40 seconds before SocketTimeoutException is raised.
	 */
	private static final int TIMEOUT_VALUE = 40000;

	public USCISConnector(Context context) {
		this.context = context;
	}
	
	private CaseDataApi parseCaseStatusData(String response, String caseNumber) {
		Document document = Jsoup.parse(response);
		String invalidIndication = document
				.getElementsByClass("current-status-sec").text();
		// A page whose status section holds only this label and a plus sign is treated as an
		// unknown receipt number rather than a result.
		if (invalidIndication.equals("Your Current Status: +")) {
			throw new USCISException("Case not found with USCIS");
		}
		
		Element resultsDiv = document.select("div.box3.uscis-seal").first();
		// Without the results box the reply is taken as the lockout page, so the caller gets that
		// message instead of an empty case.
		if (resultsDiv == null) {
			throw new USCISException(
					"IP address locked out temporarily because of too many attempts");
		}
		Element currentStatusDiv = resultsDiv.getElementsByClass(
				"current-status-sec").first();

		CaseDataApi currentCaseData;
		// The third child node of the status section, counting text nodes, is taken as the status
		// title; when it is empty the status is stored as Not Available. The details are the text
		// of every p element in the results box, joined with spaces.
		if (currentStatusDiv.childNode(2).toString() == null || currentStatusDiv.childNode(2).toString().equals("")) {
			currentCaseData = new CaseDataApi(caseNumber, "Not Available", resultsDiv.getElementsByTag("p").text());
		}
		else {
			currentCaseData = new CaseDataApi(caseNumber, currentStatusDiv
					.childNode(2).toString(), resultsDiv.getElementsByTag("p")
					.text());
		}
		return currentCaseData;
	}

	public CaseDataApi getCurrentCaseStatusFromUSCIS(String caseNumber) {

		BufferedReader br = null;
		try {
			if (!NetworkUtility.isInternetConnAvailable(context)) {
				throw new USCISException("Network not available!");
			}
			URL url = new URL(CASE_STATUS_URL);
			HttpsURLConnection con = (HttpsURLConnection) url
					.openConnection();

			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setConnectTimeout(TIMEOUT_VALUE);
			con.setReadTimeout(TIMEOUT_VALUE);

			Uri.Builder builder = new Uri.Builder().appendQueryParameter(
					"appReceiptNum", caseNumber);

			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			writer.close();
			os.close();

			con.connect();

			int hCode = con.getResponseCode();
			if (hCode != HttpsURLConnection.HTTP_OK) {
				throw new USCISException(
						"Http connection to USCIS website problem. Http code"
								+ hCode);
			}
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));

			String line;
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			return parseCaseStatusData(sb.toString(), caseNumber);
		} catch (SSLHandshakeException e) {
			// expired certificate.
			throw new USCISException("USCIS Certificate expired.");
		} catch (SocketTimeoutException e) {
			throw new USCISException("Slow Server or Connection Timeout");
		} catch (Throwable e) {
			// USCISExceptions raised inside the try, such as the network, HTTP-code and
			// page-content ones, pass through with their own message; any other throwable is
			// wrapped with its message appended.
			if (e instanceof USCISException) {
				throw (USCISException) e;
			}
			throw new USCISException("Slow Server or Timeout " + e.getMessage());
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				// supress exception
			}
		}
	}

}
