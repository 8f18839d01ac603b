package com.miroro.tmobile.Messages;

/**
 * 선택배차 콜 응답 프로토콜
 */
public class SubscriptionResponse
{
    private int type = CommonMessageField.Type.SUBSCRIPTION_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;                     // 1001:단말, 2002:서버
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;

    /**
     * -1 means no value was assigned. The defined answers are 1 to 3.
     */
    private int responseType = -1;              // Type: Integer, '1'은 서비스를 요청함, '2'는 요청하지 않음, '3'은 상태를 서버에서 수신함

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

    public int getResponseType()
    {
        return responseType;
    }
}
