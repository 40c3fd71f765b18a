/*
 * Mutable holder that pairs a case type string with a list of AnalyticCase entries. The list
 * reference is stored and returned exactly as given, so a caller's later changes to that list show
 * through.
 */
package com.midador.data.api;

import java.util.List;

public class AnalyticCaseGrouping{

    private String caseType;
    private List<AnalyticCase> caseList;

    public AnalyticCaseGrouping(String caseType, List<AnalyticCase> caseList) {
        this.caseType = caseType;
        this.caseList = caseList;
    }

    public String getCaseType() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public List<AnalyticCase> getCaseList() {
        return caseList;
    }

    public void setCaseList(List<AnalyticCase> caseList) {
        this.caseList = caseList;
    }
}
