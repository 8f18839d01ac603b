/*
 * Request with type APP_LOGIN_REQUEST from WORKER carrying a driver code, a line number and an
 * appLogin string; the constructor takes the line number first, before the driver code.
 */
package com.miroro.tmobile.Messages;

public class AppLoginRequest {
    private int type = CommonMessageField.Type.APP_LOGIN_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private String driverLineNumber;
    private String appLogin;

    public AppLoginRequest(String driverLineNumber, String driverCode, String appLogin) {
        this.driverCode = driverCode;
        this.driverLineNumber = driverLineNumber;
        this.appLogin = appLogin;
    }
}
