package com.miroro.tmobile.Messages;

/**
 * 차량 지원 요청 프로토콜
 */
public class RequestVehicleRequest
{
    private int type = CommonMessageField.Type.REQUEST_VEHICLE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;               // 1001:단말, 2002:서버
    private String driverCode;            // 로지식별 기사 ID
    private int requestType;              // Type: Integer, '1' 이면 차량 지원을 요청, '2' 이면 지원을 요청하지 않음, '3' 상태 정보를 서버에 저장함

    // 생성자
    public RequestVehicleRequest(String szDriverCode , int isSupport)
    {
        driverCode = szDriverCode;
        // isSupport is stored as requestType and takes the codes 1, 2 or 3.
        requestType = isSupport;
    }
}
