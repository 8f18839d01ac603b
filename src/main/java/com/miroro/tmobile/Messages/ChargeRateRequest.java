/*
 * Request body carrying a driver code, an app date, a sequence number, a charge amount and a
 * change option for a charge rate change.
 */
package com.miroro.tmobile.Messages;

public class ChargeRateRequest {
    private int type = CommonMessageField.Type.CHARGE_RATE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private String appDate;
    private int seq;
    private int charge;
    private int changeOption;

    /**
     * Stores the five arguments unchanged, with no range or null checks.
     */
    public ChargeRateRequest(String driverCode, String appDate, int seq, int charge, int changeOption) {
        this.driverCode = driverCode;
        this.appDate = appDate;
        this.seq = seq;
        this.charge = charge;
        this.changeOption = changeOption;
    }
}
