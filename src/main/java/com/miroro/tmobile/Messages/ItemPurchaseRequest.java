/*
 * Builds an item purchase request: a driver code plus an item account code, with type and who
 * fixed by the initializers.
 */
package com.miroro.tmobile.Messages;

public class ItemPurchaseRequest {
    private int type = CommonMessageField.Type.ITEM_PURCHASE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;
    private int itemAccountCode;

    public ItemPurchaseRequest(String driverCode, int itemAccountCode) {
        this.driverCode = driverCode;
        this.itemAccountCode = itemAccountCode;
    }
}
