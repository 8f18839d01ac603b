/*
 * Carries the server's home-location reply: a result code and message, the chosen dong with its
 * code, a coordinate pair and a radius. Nothing in this class sets these values, so each keeps its
 * initializer until the object is filled from outside.
 */
package com.miroro.tmobile.Messages;

public class HomeLocationInfoResponse {
    private int type = CommonMessageField.Type.HOME_LOCATION_INFO_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    private String endDong = null;//선택된 동
    private String endDongCode = null;//선택된 동 코드
    /**
     * Both coordinates start at 0, so a zero value cannot be told apart from one that was never
     * set.
     */
    private double latitude = 0;//위도
    private double longitude = 0;//경도
    private int radius = 0;//반경

    public int getType(){
        return type;
    }
    public int getSuccessYN(){ return successYN; }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
    public String getEndDong(){
        return endDong;
    }
    public String getEndDongCode(){
        return endDongCode;
    }
    public double getLatitude(){
        return latitude;
    }
    public double getLongitude(){
        return longitude;
    }
    public int getRadius(){
        return radius;
    }
}
