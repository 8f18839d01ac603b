/*
 * Reports the outcome of an SMS share for one driver, with sendYN and resultCode fixed by the
 * constructor. These two int parameters sit side by side, so swapping them still compiles.
 */
package com.miroro.tmobile.Messages;

/**
 * SMS 공유 결과 요청 프로토콜
 */
public class ShareSMSResultRequest
{
    private int type = CommonMessageField.Type.SHARE_SMS_RESULT_REQUEST;
    private int who = CommonMessageField.Who.WORKER;               // 1001:단말, 2002:서버
    private String driverCode;            // 로지식별 기사 ID
    private int sendYN;
    private int resultCode;

    public ShareSMSResultRequest(String driverCode , int sendYN , int resultCode)
    {
        this.driverCode = driverCode;
        this.sendYN = sendYN;
        this.resultCode = resultCode;
    }
}
