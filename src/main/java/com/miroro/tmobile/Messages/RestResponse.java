/*
 * Holds the server's reply to a rest request: success flag, its message and the driver condition
 * string, all read-only through getters.
 */
package com.miroro.tmobile.Messages;

/**
 * 휴식 응답 프로토콜
 */
public class RestResponse
{
    private int type = CommonMessageField.Type.REST_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;                     // 1001:단말, 2002:서버
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;
    /**
     * Stays null until filled, so callers reading the condition must expect null.
     */
    private String driverCondition = null;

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

    public String getDriverCondition()
    {
        return driverCondition;
    }
}
