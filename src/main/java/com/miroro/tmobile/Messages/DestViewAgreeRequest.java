/*
 * Request body for a driver's destination view agreement, carrying only the driver code.
 */
package com.miroro.tmobile.Messages;

public class DestViewAgreeRequest {
    private int type = CommonMessageField.Type.DEST_VIEW_AGREE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;


    public DestViewAgreeRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
