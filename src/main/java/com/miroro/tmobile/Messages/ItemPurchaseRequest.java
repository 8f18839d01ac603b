package com.miroro.tmobile.Messages;

/**
 * Request type 5421 carrying the item account code.
 */
public class ItemPurchaseRequest {
    private int type = 5421;
    private int who = 1001;
    private String driverCode;
    private int itemAccountCode;

    public ItemPurchaseRequest(String driverCode, int itemAccountCode) {
        this.driverCode = driverCode;
        this.itemAccountCode = itemAccountCode;
    }
}
