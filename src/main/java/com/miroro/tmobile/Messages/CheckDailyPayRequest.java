/*
 * Request body asking about daily pay for one driver; the header type and sender are fixed at
 * construction.
 */
package com.miroro.tmobile.Messages;

public class CheckDailyPayRequest {
    private int type = CommonMessageField.Type.CHECK_DAILY_PAY_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;


    public CheckDailyPayRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
