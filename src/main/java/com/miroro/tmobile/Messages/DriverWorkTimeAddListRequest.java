/*
 * Builds the request for the work-time-add option list: type and who are fixed, and only the
 * driver code varies.
 */
package com.miroro.tmobile.Messages;

public class DriverWorkTimeAddListRequest {
    private int type = CommonMessageField.Type.DRIVER_WORK_TIME_ADD_LIST_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;

    public DriverWorkTimeAddListRequest(String driverCode) { this.driverCode = driverCode; }
}
