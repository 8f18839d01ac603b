/*
 * Request for the driver distribution view, sent for one driver with only the driver code.
 */
package com.miroro.tmobile.Messages;

public class DriverDistributionRequest {
    private int type = CommonMessageField.Type.DRIVER_DISTRIBUTION_REQUEST;
    private int who =CommonMessageField.Who.WORKER;

    private String driverCode;


    public DriverDistributionRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
