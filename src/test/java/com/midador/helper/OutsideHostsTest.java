/*
 * After StandIn.start() this test drives the app's own network classes: USCISConnector for a case
 * status, VBConnector for the current and upcoming bulletins, RSSFeedParser on one of NewsHelper's
 * feed URLs, and USCISServerApi for a registration POST whose JSON reply Gson parses. The last
 * step marks the back-end host down through StandIn.control and expects doPOST to throw
 * IOException instead of returning the error body.
 */
package com.midador.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.britebex.bo.POSTNewRegistrationRequest;
import com.britebex.bo.POSTNewRegistrationResponse;
import com.britebex.bo.USCISHeader;
import com.google.gson.Gson;
import com.midador.data.api.CaseDataApi;
import com.midador.data.model.VisaBulletinData;
import com.midador.helper.https.USCISServerApi;
import com.midador.news.FeedItem;
import com.midador.news.NewsHelper;
import com.midador.news.RSSFeedParser;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's own connectors reach the stand-in servers through the JVM settings and parse their answers. */
@RunWith(RobolectricTestRunner.class)
public class OutsideHostsTest {

    /**
     * Robolectric's application supplies the Context and the string resources that the connectors
     * and the endpoint URL need.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, ahead of any connector call.
     */
    @Before
    public void startStandIn() {
        StandIn.start();
    }

    @Test
    public void connectorsParseTheStandInsAnswers() throws Exception {
        CaseDataApi status = new USCISConnector(context).getCurrentCaseStatusFromUSCIS("EAC1990123456");
        assertEquals("Case Was Received", status.getCurrentStatus());
        assertTrue(status.getCaseDescription().startsWith("On May 1, 2019, we received your Form I-485"));

        VisaBulletinData bulletin = new VBConnector().parseVisaBulletin(context);
        assertEquals("Visa Bulletin For May 2019", bulletin.getCurrentBulletin().getTitle());
        assertEquals("Visa Bulletin For June 2019", bulletin.getUpcomingBulletin().getTitle());
        assertFalse(bulletin.getCurrentBulletin().getVBUrlFamilyData().getFamilyTableData().isEmpty());

        // Index 3 selects one entry of NewsHelper's feed list, and the expected headline depends
        // on which feed sits at that position.
        List<FeedItem> news = new RSSFeedParser().parse(NewsHelper.getNewsItems().get(3).getNewsFeedURL());
        assertEquals("USCIS Announces New Online Filing Option", news.get(0).getTitle());

        POSTNewRegistrationRequest request = new POSTNewRegistrationRequest();
        request.setUscisHeader(new USCISHeader());
        request.setUserEmailId("someone@example.com");
        // The endpoint joins two string resources, the server prefix and the email-registration
        // path, so the request goes to whatever host those resources name.
        String reply = new USCISServerApi(context).doPOST(context.getString(R.string.prod_server_url_prefix)
                + context.getString(R.string.post_email_server_url), request);
        POSTNewRegistrationResponse response = new Gson().fromJson(reply, POSTNewRegistrationResponse.class);
        // The raw reply is the assertion message, so a failure shows exactly what came back.
        assertTrue(reply, response.isSuccess());
        assertTrue(response.getVerficationCode() >= 10000);

        // A back-end that answers with an error status is an error, not a reply to parse.
        StandIn.control("down", "host", "backend.example", "on", "true");
        // The same request now goes to a host marked down. If doPOST returns instead of throwing,
        // fail() runs.
        try {
            new USCISServerApi(context).doPOST(context.getString(R.string.prod_server_url_prefix)
                    + context.getString(R.string.post_email_server_url), request);
            fail("a 503 was handed back as a reply");
        } catch (java.io.IOException expected) {
        }
    }
}
