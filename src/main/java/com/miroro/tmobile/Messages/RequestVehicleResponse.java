package com.miroro.tmobile.Messages;

/**
 * 미지원 차량 지원 요청 서버 응답
 */
public class RequestVehicleResponse
{
    private int type = CommonMessageField.Type.REQUEST_VEHICLE_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;               // 1001:단말, 2002:서버
    private int successYN = -1;           // 0:실패, 1:성공
    private String successYNMessage = null;
    /**
     * Uses the same 1 to 3 codes as RequestVehicleRequest.requestType. -1 means no value was
     * assigned.
     */
    private int requestType = -1;         // Type: Integer, '1' 이면 차량 지원을 요청, '2' 이면 지원을 요청하지 않음, '3' 상태 정보를 서버에 저장함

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

    public int getRequestType()
    {
        return requestType;
    }
}
