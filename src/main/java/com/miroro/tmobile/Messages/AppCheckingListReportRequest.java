/*
 * Request with type APP_CHECKING_REPORT_REQUEST from WORKER carrying a driver code and a list of
 * strings, stored as the given list object rather than a copy.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class AppCheckingListReportRequest {
    private int type = CommonMessageField.Type.APP_CHECKING_REPORT_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private ArrayList<String> appList;

    public AppCheckingListReportRequest(String driverCode, ArrayList<String> appList) {
        this.driverCode = driverCode;
        this.appList = appList;
    }
}
