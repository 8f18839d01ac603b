package com.miroro.tmobile.Messages;

/**
 * 합류차량 경로 응답
 */
public class VehiclePathInfoResponse
{
    private String PathInfo = "";               // 경로 텍스트

    public String getPathInfo()
    {
        return PathInfo;
    }
}
