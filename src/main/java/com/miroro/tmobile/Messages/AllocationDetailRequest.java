/*
 * Request with type ALLOCATION_DETAIL_REQUEST from WORKER asking about one order for a driver
 * code; unlike AllocationConfirmRequest, the constructor takes the sequence number before the work
 * date.
 */
package com.miroro.tmobile.Messages;

public class AllocationDetailRequest {
    private int type = CommonMessageField.Type.ALLOCATION_DETAIL_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private int orderSheetSEQ;
    private String orderSheetWorkDate;


    public AllocationDetailRequest(String driverCode, int orderSheetSEQ, String orderSheetWorkDate) {
        this.driverCode = driverCode;
        this.orderSheetSEQ = orderSheetSEQ;
        this.orderSheetWorkDate = orderSheetWorkDate;
    }
}
