/*
 * Kinds of case alert, each carrying a human-readable label that getDisplayName returns, separate
 * from the constant's name().
 */
package com.midador.data.model;

public enum AlertType {

    STATUS_CHANGED("Case Status Changed"),
    BUCKET_DESC_CHANGED("Bucket description Changed"),
    RESULT_TEXT_CHANGED("Case Result Changed");

    private String mDisplayString;

    AlertType(String displayString) {
        this.mDisplayString = displayString;
    }

    public String getDisplayName() {
        return mDisplayString;
    }
}
