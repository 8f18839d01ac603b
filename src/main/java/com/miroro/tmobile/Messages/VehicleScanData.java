package com.miroro.tmobile.Messages;

/**
 * Vehicle scan entry with no setters. String fields default to empty and coordinates to 0, so
 * absent data reads as "" or 0 rather than null.
 */
public class VehicleScanData {

    private String VehicleCode = "";        // 차량 코드
    private String Shortcut = "";
    private int BoardingCount = 0;          // 탑승 인원
    private String VehicleContract = "";    // 차량 연락처
    private String State = "";              // 1002:대기, 1003:운행, 1004:복귀
    private boolean Full = false;           // 만차 여부

    private double Latitude = 0d;
    private double Longitude = 0d;

    public String getVehicleCode() {
        return VehicleCode;
    }

    public String getShortcut() {
        return Shortcut;
    }

    public int getBoardingCount() {
        return BoardingCount;
    }

    public String getVehicleContract() {
        return VehicleContract;
    }

    public String getState() {
        return State;
    }

    public boolean isFull() {
        return Full;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
