/*
 * Checks the alerts that SyncAllCasesTask produces as it refreshes one stored case several times
 * in a row. A case is saved with only its number, add time and upload status, then refreshed once
 * to fill it in and once with nothing changed; both refreshes must give no alerts. siteSays then
 * changes the title, and later the description, that StandIn.control holds for the number. The
 * steps must stay in this order because each refresh compares against what the previous one
 * stored.
 */
package com.midador.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.data.model.UploadStatus;
import com.midador.db.DatabaseHandler;
import com.midador.helper.USCISDateUtil;
import com.veldebex.immigration.uscis.casestatus.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The alert rule a refresh rests on: none on the first fetch, then one per changed field. */
@RunWith(RobolectricTestRunner.class)
public class SyncAllCasesTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same Application that the case is saved to and read from, so the task and the
     * test share one database.
     */
    private final SyncAllCasesTask task = new SyncAllCasesTask(app);

    /**
     * Reads the case from storage on every call, so each refresh starts from what the last one
     * saved, and returns the alert list of the case the task gives back.
     */
    private List<CaseAlertData> refresh(String number) {
        CaseData refreshed = (CaseData) task.processAndUpdateCaseData(CaseData.getCaseByCaseNumber(number, app), new DatabaseHandler(app)).getResult();
        return refreshed.getAlertDataList();
    }

    private static void siteSays(String number, String title, String description) {
        StandIn.control("case", "appReceiptNum", number, "title", title, "description", description);
    }

    @Test
    public void alertsOnePerChangedFieldAndNoneOnTheFirstFetch() {
        StandIn.start();
        CaseData caseData = new CaseData("WAC1990200001");
        caseData.setAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
        caseData.setUploadStatus(UploadStatus.NOT_UPLOADED.name());
        caseData.saveCaseData(app);

        // The first fetch fills fields that were empty; these fill-ins do not count as changes.
        assertTrue("first fetch", refresh("WAC1990200001").isEmpty());
        assertTrue("nothing changed", refresh("WAC1990200001").isEmpty());

        // The description is set to the result text already stored, so only the title differs and
        // exactly one alert follows.
        siteSays("WAC1990200001", "Case Was Approved", CaseData.getCaseByCaseNumber("WAC1990200001", app).getCaseResult());
        List<CaseAlertData> alerts = refresh("WAC1990200001");
        assertEquals(1, alerts.size());
        assertEquals(AlertType.STATUS_CHANGED.name(), alerts.get(0).getAlertType());
        assertEquals("Case Was Received", alerts.get(0).getPreviousText());
        assertEquals("Case Was Approved", alerts.get(0).getChangedText());

        siteSays("WAC1990200001", "Case Was Approved", "On June 1, 2019, we approved your Form I-129.");
        alerts = refresh("WAC1990200001");
        // The list keeps the earlier status alert at index 0, so the new text alert is the second
        // entry.
        assertEquals(2, alerts.size());
        assertEquals(AlertType.RESULT_TEXT_CHANGED.name(), alerts.get(1).getAlertType());
        assertEquals("On June 1, 2019, we approved your Form I-129.", alerts.get(1).getChangedText());
    }
}
