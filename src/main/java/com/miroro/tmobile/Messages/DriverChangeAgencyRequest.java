/*
 * Request to move a driver to another agency, given the destination agency code and an int request
 * type whose values are not defined here.
 */
package com.miroro.tmobile.Messages;

public class DriverChangeAgencyRequest {
    private int type = CommonMessageField.Type.DRIVER_CHANGE_AGENCY_REQUEST;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode;

    private String destAgencyCode;
    private int requestType;


    public DriverChangeAgencyRequest(String driverCode, String destAgencyCode, int requestType) {
        this.driverCode = driverCode;
        this.destAgencyCode = destAgencyCode;
        this.requestType = requestType;
    }
}
