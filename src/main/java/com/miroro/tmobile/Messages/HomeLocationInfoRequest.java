/*
 * Builds the request for a driver's home location: type and who are fixed, and only the driver
 * code varies.
 */
package com.miroro.tmobile.Messages;

public class HomeLocationInfoRequest {
    private int type = CommonMessageField.Type.HOME_LOCATION_INFO_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;
    public HomeLocationInfoRequest(String driverCode){ this.driverCode=driverCode; }
}
