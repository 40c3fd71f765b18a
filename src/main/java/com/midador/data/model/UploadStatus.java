/*
 * Three upload states, each carrying the label getDisplayName returns; for example, UPLOAD_AGAIN
 * gives "Upload Again".
 */
package com.midador.data.model;

public enum  UploadStatus {

    NOT_UPLOADED("Not Uploaded"),
    UPLOADED("Uploaded"),
    UPLOAD_AGAIN("Upload Again");


    private String mDisplayString;

    private UploadStatus(String displayString) {
        mDisplayString = displayString;
    }

    public String getDisplayName() {
        return mDisplayString;
    }

}
