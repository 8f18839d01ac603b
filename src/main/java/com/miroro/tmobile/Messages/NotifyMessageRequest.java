package com.miroro.tmobile.Messages;

/**
 * 메시지 전송 요청 프로토콜 (푸시 메시지 용)
 */
public class NotifyMessageRequest
{
    private int type = CommonMessageField.Type.NOTIFY_MESSAGE_REQUEST;
    /**
     * The server sends this message, so who is 2002 even though the class is named a request.
     */
    private int who = CommonMessageField.Who.WORKING_SERVER;     // 1001:단말, 2002:서버
    private int successYN = -1;
    private String successYNMessage = null;

    /**
     * The reply carries this idx back in NotifyMessageResponse, so pass it on unchanged.
     */
    private int idx = -1;                       // 응답 메시지에 표시
    private String messageType = null;          // 'MessageBox', 'ConfirmBox'
    private String headText = null;
    private String bodyText = null;
    private String wStaffName = null;           // 작성자 이름
    private String wDateTime = null;            // 작성일자
    private int closeTime = 0;                  // 자동으로 닫히는 시간, 초단위, '0' 이면 닫히지 않음
    /**
     * Only 0 and 1 are listed.
     */
    private int sendType = 0;                   // '0'은 기사에게 전달하는 메시지, '1'은 '설정 > 서버메시지'에서 메시지를 볼 수 있음

    public int getType()
    {
        return type;
    }

    public int getSuccessYN()
    {
        return successYN;
    }

    public String getSuccessYNMessage()
    {
        return successYNMessage;
    }

    public int getIdx()
    {
        return idx;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public String getHeadText()
    {
        return headText;
    }

    public String getBodyText()
    {
        return bodyText;
    }

    public String getwStaffName()
    {
        return wStaffName;
    }

    public String getwDateTime()
    {
        return wDateTime;
    }

    public int getCloseTime()
    {
        return closeTime;
    }

    public int getSendType()
    {
        return sendType;
    }
}
