/*
 * Request with type ALLOCATION_CONFIRM_REQUEST from WORKER that names one order by its work date
 * and sequence number, and carries the driver's code and ID plus the allocation method, the
 * confirm method and the confirm flag. Every value comes from the single constructor, and the
 * class has no getters.
 */
package com.miroro.tmobile.Messages;

public class AllocationConfirmRequest {
    private int type = CommonMessageField.Type.ALLOCATION_CONFIRM_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private String driverID;
    private String orderSheetWorkDate;
    private int orderSheetSEQ;
    private int allocationMethod;
    private int allocationConfirmMethod;
    private int allocationConfirmYN;


    public AllocationConfirmRequest(String driverCode, String driverID, String orderSheetWorkDate, int orderSheetSEQ, int allocationMethod, int allocationConfirmMethod, int allocationConfirmYN) {
        this.driverCode = driverCode;
        this.driverID = driverID;
        this.orderSheetWorkDate = orderSheetWorkDate;
        this.orderSheetSEQ = orderSheetSEQ;
        this.allocationMethod = allocationMethod;
        this.allocationConfirmMethod = allocationConfirmMethod;
        this.allocationConfirmYN = allocationConfirmYN;
    }
}
