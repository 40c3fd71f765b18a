package com.midador.data.api;

/**
 * One looked-up case of an analytics run: its number, short and long status, form type, the date
 * the status gives and the colour of its form type's slice.
 */
public class AnalyticCase {

    private String caseNumber;
    private String caseShortStatus;
    private String caseLongStatus;
    private String caseType;
    private String date;
    private int color;

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCaseShortStatus() {
        return caseShortStatus;
    }

    public void setCaseShortStatus(String caseShortStatus) {
        this.caseShortStatus = caseShortStatus;
    }

    public String getCaseLongStatus() {
        return caseLongStatus;
    }

    public void setCaseLongStatus(String caseLongStatus) {
        this.caseLongStatus = caseLongStatus;
    }

    public String getCaseType() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
