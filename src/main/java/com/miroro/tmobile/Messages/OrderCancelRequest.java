/*
 * Packs a cancel request for one order sheet: driver, order key, cancel type, auto-dial settings
 * and customer rating. There are no getters or setters, so the object only carries what the
 * constructor received.
 */
package com.miroro.tmobile.Messages;

/**
 * 취소 요청 프로토콜
 */
public class OrderCancelRequest
{
    private int type = CommonMessageField.Type.ORDER_CANCEL_REQUEST;
    private int who = CommonMessageField.Who.WORKER;             // 1001:단말, 2002:서버
    private String driverCode;          // 로지식별 기사 ID
    private String orderSheetWorkDate;  // 작업일자, ORDER-SHEET KEY
    private int orderSheetSEQ;          // 작업일련번호, ORDER-SHEET KEY
    private String cancelCode;          // 취소유형, 1자리 Char(1) 코드값 참조
    private String autoDialNumber;      // 자동걸기 전화번호
    private int autoDialTime;           // 자동걸기 유지시간
    private String customerRatingCode;
    private String customerRatingComment;

    /**
     * Several String parameters sit close together, such as cancelCode and autoDialNumber, so
     * passing them in the wrong order still compiles; keep the declared order.
     */
    public OrderCancelRequest(String driverCode , String orderSheetWorkDate , int orderSheetSEQ , String cancelCode , String autoDialNumber , int autoDialTime,
                              String customerRatingCode , String customerRatingComment)
    {
        this.driverCode = driverCode;
        this.orderSheetWorkDate = orderSheetWorkDate;
        this.orderSheetSEQ = orderSheetSEQ;
        this.cancelCode = cancelCode;
        this.autoDialNumber = autoDialNumber;
        this.autoDialTime = autoDialTime;
        this.customerRatingCode = customerRatingCode;
        this.customerRatingComment = customerRatingComment;
    }
}
