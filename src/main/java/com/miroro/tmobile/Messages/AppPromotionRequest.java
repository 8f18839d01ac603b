/*
 * Request with type APP_PROMOTION_REQUEST from WORKER, carrying only the driver code.
 */
package com.miroro.tmobile.Messages;

public class AppPromotionRequest {
    private int type = CommonMessageField.Type.APP_PROMOTION_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;

    public AppPromotionRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
