/*
 * Builds the request that applies one work-time-add option, chosen by its code, for one driver;
 * type and who are fixed.
 */
package com.miroro.tmobile.Messages;

public class DriverWorkTimeAddRequest {
    private int type = CommonMessageField.Type.DRIVER_WORK_TIME_ADD_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;
    private String driverWorkTimeAddCode;

    public DriverWorkTimeAddRequest(String driverCode, String driverWorkTimeAddCode) {
        this.driverCode = driverCode;
        this.driverWorkTimeAddCode = driverWorkTimeAddCode;
    }
}
