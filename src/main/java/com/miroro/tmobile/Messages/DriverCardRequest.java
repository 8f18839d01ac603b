/*
 * Request for a driver's card data, carrying only the driver code.
 */
package com.miroro.tmobile.Messages;

public class DriverCardRequest {
    int type = CommonMessageField.Type.DRIVER_CARD_REQUEST;
    int who = CommonMessageField.Who.WORKER;

    String driverCode;


    public DriverCardRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
