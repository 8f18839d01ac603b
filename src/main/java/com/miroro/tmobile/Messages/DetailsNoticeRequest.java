/*
 * Request for the full details of one notice, identified by a long notice code and sent for a
 * driver; the fields are package-private.
 */
package com.miroro.tmobile.Messages;

public class DetailsNoticeRequest {
    int type = CommonMessageField.Type.DETAILS_NOTICE_REQUEST;
    int who = CommonMessageField.Who.WORKER;
    String driverCode;
    long noticeCode;


    public DetailsNoticeRequest(String driverCode, long noticeCode) {
        this.driverCode = driverCode;
        this.noticeCode = noticeCode;
    }


}
