package com.miroro.tmobile.Messages;

/**
 * 일반 기사로 돌아가기 요청 프로토콜
 */
public class NormalDriverRequest
{
    /**
     * Message code 5431, answered with 5432. The fields here are package-private.
     */
    int type = CommonMessageField.Type.NORMAL_DRIVER_REQUEST;
    int who = CommonMessageField.Who.WORKER;               // 1001:단말, 2002:서버
    String driverCode;            // 로지식별 기사 ID

    // 생성자
    public NormalDriverRequest(String szDriverCode)
    {
        driverCode = szDriverCode;
    }
}
