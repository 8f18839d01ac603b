/*
 * Request with type ATTENDANCE_COST_WORK_REQUEST from WORKER, carrying a driver code and a driver
 * type string.
 */
package com.miroro.tmobile.Messages;

public class AttendanceCostWorkRequest {
    private int type = CommonMessageField.Type.ATTENDANCE_COST_WORK_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private String driverType;

    public AttendanceCostWorkRequest(String driverCode, String driverType) {
        this.driverCode = driverCode;
        this.driverType = driverType;
    }
}
