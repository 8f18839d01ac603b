/*
 * Reply with type AUTHENTICATION_RESPONSE from WORKING_SERVER holding a success flag, a message
 * and a driver code, unset by default as -1, null and null.
 */
package com.miroro.tmobile.Messages;

public class AuthenticationResponse {
    private int type = CommonMessageField.Type.AUTHENTICATION_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private int successYN = -1;
    private String successYNMessage = null;

    private String driverCode = null;

    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public String getDriverCode() {
        return driverCode;
    }
}
