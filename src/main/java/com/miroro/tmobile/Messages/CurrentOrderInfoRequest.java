/*
 * Request body asking the server for the driver's current order, identified only by the driver
 * code.
 */
package com.miroro.tmobile.Messages;

public class CurrentOrderInfoRequest {
    private int type = CommonMessageField.Type.CURRENT_ORDER_INFO_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;


    public CurrentOrderInfoRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
