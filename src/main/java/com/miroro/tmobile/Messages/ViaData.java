package com.miroro.tmobile.Messages;

/**
 * One via point of an order. Coordinates default to 0.
 */
public class ViaData {
    private String viaPOIName = null;      // 경유지 명칭
    private double viaLatitude = 0;        // 경유지 위도
    private double viaLongitude = 0;       // 경유지 경도

    public String getViaPOIName() {
        return viaPOIName;
    }

    public double getViaLatitude() {
        return viaLatitude;
    }

    public double getViaLongitude() {
        return viaLongitude;
    }
}
