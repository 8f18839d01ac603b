package com.miroro.tmobile.Messages;

/**
 * 운행시점 요청 프로토콜
 */
public class OrderDrivingRequest
{
    private int type = CommonMessageField.Type.ORDER_DRIVING_REQUEST;
    private int who = CommonMessageField.Who.WORKER;             // 1001:단말, 2002:서버
    private String driverCode;          // 로지식별 기사 ID
    private String orderSheetWorkDate;  // 작업일자, ORDER-SHEET KEY
    private int orderSheetSEQ;          // 작업일련번호, ORDER-SHEET KEY
    private String autoDialNumber;      // 자동걸기 전화번호
    private int autoDialTime;           // 자동걸기 유지시간

    /**
     * Each argument goes unchanged into the field of the same name. The work date and SEQ together
     * form the order key and must match.
     */
    public OrderDrivingRequest(String driverCode , String orderSheetWorkDate , int orderSheetSEQ , String autoDialNumber , int autoDialTime)
    {
        this.driverCode = driverCode;
        this.orderSheetWorkDate = orderSheetWorkDate;
        this.orderSheetSEQ = orderSheetSEQ;
        this.autoDialNumber = autoDialNumber;
        this.autoDialTime = autoDialTime;
    }
}
