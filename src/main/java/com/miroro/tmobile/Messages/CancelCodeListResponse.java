/*
 * Reply to a cancel code list request: a success flag and message, a dialog title, a phone number
 * and the list of CancelCodeData entries.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class CancelCodeListResponse {
    private int type = CommonMessageField.Type.CANCEL_CODE_LIST_RERSPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    /**
     * -1 and null are what a new instance holds until its private fields are written directly,
     * since the class has no setters.
     */
    private int successYN = -1;
    private String successYNMessage = null;
    private String dialogTitle = null;
    private String cancelRequestTel = null;
    private ArrayList<CancelCodeData> cancelCodeList = null;


    public CancelCodeListResponse() {
        super();
    }


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    /**
     * Returns the stored list itself, or null when none was written, so callers must check for
     * null before iterating.
     */
    public ArrayList<CancelCodeData> getCancelCodeList() {
        return cancelCodeList;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getCancelRequestTel() {
        return cancelRequestTel;
    }
}
