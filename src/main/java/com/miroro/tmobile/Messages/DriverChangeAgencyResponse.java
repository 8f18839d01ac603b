/*
 * Reply to an agency change, holding a boolean result that defaults to false and a message that
 * defaults to null.
 */
package com.miroro.tmobile.Messages;

public class DriverChangeAgencyResponse {
    private int type = CommonMessageField.Type.DRIVER_CHANGE_AGENCY_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private boolean resultYN = false;
    private String message = null;

    public DriverChangeAgencyResponse(){}

    public int getType() {
        return type;
    }

    public boolean isResultYN() {
        return resultYN;
    }

    public String getMessage() {
        return message;
    }
}
