package com.miroro.tmobile.Messages;

/**
 * 선택배차 콜 요청 프로토콜
 */
public class SubscriptionRequest
{
    private int type = CommonMessageField.Type.SUBSCRIPTION_REQUEST;
    private int who = CommonMessageField.Who.WORKER;                     // 1001:단말, 2002:서버
    private String driverCode = null;           // 로지식별 기사 ID
    /**
     * The code is sent as a string, not an int, so pass the digit as text.
     */
    private String subscriptionCode = null;     // 구분 코드[1:내부 가입자 콜, 2:외부 가입자 콜(기관, 학교, 유치원 등등), 3:오전 등원(또는 등교) 콜, 4:오후 하원(또는 하교)콜]
    /**
     * 0 is the unassigned default. Only 1, 2 and 3 are listed as valid.
     */
    private int requestType = 0;                // 1: 선택 배차 Request O, 2: 선택 배차 Request X, 3: 상태 정보를 서버에 저장

    public SubscriptionRequest(String driverCode , String subscriptionCode , int requestType)
    {
        this.driverCode = driverCode;
        this.subscriptionCode = subscriptionCode;
        this.requestType = requestType;
    }
}
