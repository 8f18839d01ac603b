/*
 * Reply with type APP_CHECKING_REPORT_RESPONSE, the type paired with AppCheckingListReportRequest,
 * holding only a success flag (default -1) and a message (default null).
 */
package com.miroro.tmobile.Messages;

public class AppCheckingListResponse {
    private int type = CommonMessageField.Type.APP_CHECKING_REPORT_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private int successYN = -1;
    private String successYNMessage = null;

    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

}
