package com.miroro.tmobile.Messages;

/**
 * 메시지 전송 응답 프로토콜 (푸시 메시지 용)
 */
public class NotifyMessageResponse
{
    private int type = CommonMessageField.Type.NOTIFY_MESSAGE_RESPONSE;
    private int who = CommonMessageField.Who.WORKER;                     // 1001:단말, 2002:서버
    private int idx;
    private int sendType;

    // 생성자
    public NotifyMessageResponse(int szIdx)
    {
        this.idx = szIdx;
    }

    /**
     * Delegates to the one-argument constructor. When that constructor is used alone, sendType
     * stays 0.
     */
    public NotifyMessageResponse(int szIdx , int pushType)
    {
        this(szIdx);

        this.sendType = pushType;
    }
}
