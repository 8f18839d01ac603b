package com.miroro.tmobile.Messages;

/**
 * Request code 5441. Both strings are stored unchecked.
 */
public class AttendanceCostWorkRequest {
    private int type = 5441;
    private int who = 1001;

    private String driverCode;
    private String driverType;

    public AttendanceCostWorkRequest(String driverCode, String driverType) {
        this.driverCode = driverCode;
        this.driverType = driverType;
    }
}
