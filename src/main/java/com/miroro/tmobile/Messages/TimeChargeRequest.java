/*
 * Carries a time charge request built once by the constructor from an application date, a sequence
 * number, a driver code and a charge type; the class exposes no getters.
 */
package com.miroro.tmobile.Messages;

public class TimeChargeRequest
{
    private int type = CommonMessageField.Type.TIME_CHARGE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String appDate;
    private int seq;
    private String driverCode;
    private int timeChargeType;

    public TimeChargeRequest(String appDate, int seq, String driverCode, int timeChargeType)
    {
        this.appDate = appDate;
        this.seq = seq;
        this.driverCode = driverCode;
        this.timeChargeType = timeChargeType;
    }
}
