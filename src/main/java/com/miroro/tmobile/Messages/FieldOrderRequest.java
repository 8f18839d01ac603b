package com.miroro.tmobile.Messages;

public class FieldOrderRequest {
    private int type = CommonMessageField.Type.FIELD_ORDER_REQUEST;//타입
    private int who = CommonMessageField.Who.WORKER;//주체코드
    private String driverCode;//기사 코드
    private double longitude;//기사 위치 경도
    private double latitude;//기사 위치 위도
    private String currentLonLatText;//기사 위치 텍스트
    private String customerContract;//출발지 번호

    /**
     * Longitude comes before latitude. Swapping the two double arguments still compiles. Type 5221
     * is answered by 5222.
     */
    public FieldOrderRequest(String driverCode, double longitude, double latitude, String currentLonLatText, String customerContract) {
        this.driverCode = driverCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.currentLonLatText = currentLonLatText;
        this.customerContract = customerContract;
    }
}
