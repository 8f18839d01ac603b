/*
 * Packs a completion request for one order sheet: driver, order key, auto-dial settings, customer
 * rating, and the gender and age values. Nothing in the class reads the fields back, so the object
 * only carries what the constructor received.
 */
package com.miroro.tmobile.Messages;

/**
 * 완료 요청 프로토콜
 */
public class OrderCompleteRequest
{
    private int type = CommonMessageField.Type.ORDER_COMPLETE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;             // 1001:단말, 2002:서버
    private String driverCode;          // 로지식별 기사 ID
    private String orderSheetWorkDate;  // 작업일자, ORDER-SHEET KEY
    private int orderSheetSEQ;          // 작업일련번호, ORDER-SHEET KEY
    private String autoDialNumber;      // 자동걸기 전화번호
    private int autoDialTime;           // 자동걸기 유지시간
    private String customerRatingCode;
    private String customerRatingComment;
    private int genderInfo;
    private int ageInfo;

    /**
     * genderInfo and ageInfo are adjacent int parameters, so swapping them still compiles; keep
     * the declared order.
     */
    public OrderCompleteRequest(String driverCode , String orderSheetWorkDate , int orderSheetSEQ , String autoDialNumber , int autoDialTime,
                                String customerRatingCode , String customerRatingComment, int genderInfo, int ageInfo)
    {
        this.driverCode = driverCode;
        this.orderSheetWorkDate = orderSheetWorkDate;
        this.orderSheetSEQ = orderSheetSEQ;
        this.autoDialNumber = autoDialNumber;
        this.autoDialTime = autoDialTime;
        this.customerRatingCode = customerRatingCode;
        this.customerRatingComment = customerRatingComment;
        this.genderInfo = genderInfo;
        this.ageInfo = ageInfo;
    }
}
