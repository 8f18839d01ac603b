/*
 * Holds the server's answer to a return-to-normal-driver request, exposing its type, success flag
 * and message through read-only getters.
 */
package com.miroro.tmobile.Messages;

/**
 * 일반 기사로 돌아가기 응답 프로토콜
 */
public class NormalDriverResponse
{
    private int type = CommonMessageField.Type.NORMAL_DRIVER_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;                     // 1001:단말, 2002:서버
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;

    public int getType()
    {
        return type;
    }

    /**
     * Returns -1 when the flag was never filled, which is distinct from both 0 and 1.
     */
    public int getSuccessYN()
    {
        return successYN;
    }

    public String getSuccessYNMessage()
    {
        return successYNMessage;
    }
}
