/*
 * Builds a work-result request: the initializers fix type and who, and the constructor sets only
 * the driver code.
 */
package com.miroro.tmobile.Messages;

public class DriverWorkResultRequest {
    private int type = CommonMessageField.Type.DRIVER_WORK_RESULT_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;

    public DriverWorkResultRequest(String driverCode) { this.driverCode = driverCode; }
}
