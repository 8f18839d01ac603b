/*
 * Reply to a daily pay check: a success flag and message, plus a flag and a list describing a work
 * method dialog.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class CheckDailyPayResponse {
    private int type = CommonMessageField.Type.CHECK_DAILY_PAY_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    /**
     * Like successYN, this stays -1 until the field is written, so -1 tells the caller that no
     * dialog flag was filled in.
     */
    private int workMethodDialogYN = -1;
    private ArrayList<WorkMethodDialogMessage> workMethodDialogMessages = null;


    public CheckDailyPayResponse() {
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

    public int getWorkMethodDialogYN() {
        return workMethodDialogYN;
    }

    /**
     * Returns the internal list or null; the caller gets the same list object, so any change to it
     * shows in this response.
     */
    public ArrayList<WorkMethodDialogMessage> getWorkMethodDialogMessages() {
        return workMethodDialogMessages;
    }
}
