/*
 * Builds the location report a driver sends: the driver code, longitude, latitude and a text form
 * of the position, with type and who fixed. It has no getters, so the fields matter only as the
 * message they form.
 */
package com.miroro.tmobile.Messages;

public class LocationReportRequest {

    private int type = CommonMessageField.Type.LOCATION_REPORT_REQUEST; // 전문유형 (Driver->MiroroServer) 5091
    private int who = CommonMessageField.Who.WORKER;  // 전문송신주체, 1001 : Driver->MiroroServer
    private String driverCode;    // 기사코드
    private double longitude;
    private double latitude;
    /**
     * Sent along with the numeric pair; the constructor does not check that the two describe the
     * same place.
     */
    private String  currentLonLatText;//위치정보

    public LocationReportRequest(String driverCode, double longitude, double latitude, String currentLonLatText) {
        this.driverCode = driverCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.currentLonLatText = currentLonLatText;
    }
}
