package com.miroro.tmobile.Messages;

/**
 * 마일리지 전환내역 요청 프로토콜
 */
public class MileageHistoryRequest
{
    /**
     * Message code 5411; the matching reply is MileageHistoryResponse with 5412.
     */
    private int type = CommonMessageField.Type.MILEAGE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;               // 1001:단말, 2002:서버
    private String driverCode = null;     // 로지식별 기사 ID
    /**
     * Page of the history list, counted from 1.
     */
    private int idx = 0;                  // idx = 1, 2, 3, ...

    // 생성자
    public MileageHistoryRequest(String driverCode , int idx)
    {
        this.driverCode = driverCode;
        this.idx = idx;
    }
}
