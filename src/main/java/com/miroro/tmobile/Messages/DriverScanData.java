package com.miroro.tmobile.Messages;

/**
 * Scan entry with no setters. String fields default to empty and coordinates to 0, so absent data
 * reads as "" or 0 rather than null.
 */
public class DriverScanData {

    private String StaffId = "";
    private String Shortcut = "";
    private String WorkingAreaType = ""; // 0:시내권, 1:파주읍내권

    private double Latitude = 0d;   // 스캔시에 이 기사가 있는 곳을 서버에서 Reverse Geo하여 사용.
    private double Longitude = 0d;

    private String MobileLineNumber = ""; // 실제 통신사 파일에 있었던 번호. 표시용.
    private int RequestVehicle = 0; // 요구차량 타입

    public String getStaffId() {
        return StaffId;
    }

    public String getShortcut() {
        return Shortcut;
    }

    public String getWorkingAreaType() { return WorkingAreaType; }

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public String getMobileLineNumber() { return MobileLineNumber; }

    public int getRequestVehicle() { return RequestVehicle; }
}
