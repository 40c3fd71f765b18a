/*
 * Holds one case's number, current status and description. All three are set by the constructor,
 * and with no setters they can only be read afterwards.
 */
package com.midador.data.api;

public class CaseDataApi {

    private String mCaseNumber;
    private String mCurrentStatus = "";
    private String mCaseDescription = "";

    public CaseDataApi(String caseNumber, String currentStatus, String caseDescription) {
        this.mCaseNumber = caseNumber;
        this.mCurrentStatus = currentStatus;
        this.mCaseDescription = caseDescription;
    }

    public String getCaseNumber() {
        return mCaseNumber;
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }

    public String getCaseDescription() {
        return mCaseDescription;
    }
}
