/*
 * Request for the driver's virtual account history over a day, week or month, serialized with
 * fixed type and who fields.
 */
package com.miroro.tmobile.Messages;

/**
 * 가상계좌 내역 요청 프로토콜
 */
public class VirtualAccountHistoryRequest {
    private int type = CommonMessageField.Type.VIRTUAL_ACCOUNT_HISTORY_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;
    private int searchType;     // 0:일, 1:주, 2:월

    public VirtualAccountHistoryRequest(String driverCode, int searchType) {
        this.driverCode = driverCode;
        this.searchType = searchType;
    }
}
