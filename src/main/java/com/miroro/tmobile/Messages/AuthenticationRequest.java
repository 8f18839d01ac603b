/*
 * Request with type AUTHENTICATION_REQUEST from WORKER, sending only a line number.
 */
package com.miroro.tmobile.Messages;

public class AuthenticationRequest {
    private int type = CommonMessageField.Type.AUTHENTICATION_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String lineNumber;

    public AuthenticationRequest(String lineNumber) {
        this.lineNumber = lineNumber;
    }
}
