package com.miroro.tmobile.Messages;

/**
 * 영수증 찍기 응답 - 배열구조체
 */
public class ReceiptScanData
{
    /**
     * Strings default to empty and coordinates to 0.0, so an unassigned field reads as blank
     * rather than null.
     */
    private String StartDong = "";            // 출발지 동 이름
    private String EndDong = "";              // 도착지 동 이름
    /**
     * Both coordinates are for the destination, not the start.
     */
    private double Latitude = 0.0;            // 도착지 위도
    private double Longitude = 0.0;           // 도착지 경도
    private String wDateTime = "";            // 저장일  2010-10-08 13:17:07
    private String DistanceText = "";         // 운행거리

    public String getStartDong()
    {
        return StartDong;
    }

    public String getEndDong()
    {
        return EndDong;
    }

    public double getLatitude()
    {
        return Latitude;
    }

    public double getLongitude()
    {
        return Longitude;
    }

    public String getwDateTime()
    {
        return wDateTime;
    }

    public String getDistanceText()
    {
        return DistanceText;
    }
}
