package com.miroro.tmobile.Messages;

/**
 * 휴식 요청 프로토콜
 */
public class RestRequest
{
    private int type = CommonMessageField.Type.REST_REQUEST;
    private int who = CommonMessageField.Who.WORKER;               // 1001:단말, 2002:서버
    private String driverCode;            // 로지식별 기사 ID
    private int workType;                 // ‘1’ 이면 휴식을 요청하지 않음, ‘2’ 이면 휴식을 요청함

    // 생성자
    public RestRequest(String szDriverCode , int workType)
    {
        driverCode = szDriverCode;
        // workType is 1 or 2 as described on the field. It is passed through without a check.
        this.workType = workType;
    }
}
