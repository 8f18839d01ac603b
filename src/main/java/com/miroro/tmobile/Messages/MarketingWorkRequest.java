/*
 * Builds a marketing work request: the driver code plus a numeric workType, with type and who
 * fixed.
 */
package com.miroro.tmobile.Messages;

public class MarketingWorkRequest {
    private int type = CommonMessageField.Type.MARKETING_WORK_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;
    private int workType;

    public MarketingWorkRequest(String driverCode, int workType) {
        this.driverCode = driverCode;
        this.workType = workType;
    }
}
