/*
 * Request body asking for the cancel codes of one order sheet, identified by work date and
 * sequence number, on behalf of a driver.
 */
package com.miroro.tmobile.Messages;

public class CancelCodeListRequest {
    /**
     * type and who are fixed by initializers and have no getters, so every instance carries the
     * same header values.
     */
    private int type = CommonMessageField.Type.CANCEL_CODE_LIST_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private String orderSheetWorkDate;
    private int orderSheetSEQ;


    public CancelCodeListRequest(String driverCode, String orderSheetWorkDate, int orderSheetSEQ) {
        this.driverCode = driverCode;
        this.orderSheetWorkDate = orderSheetWorkDate;
        this.orderSheetSEQ = orderSheetSEQ;
    }
}
