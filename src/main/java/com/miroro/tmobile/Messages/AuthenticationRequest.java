package com.miroro.tmobile.Messages;

/**
 * Request code 5001 carrying only the line number.
 */
public class AuthenticationRequest {
    private int type = CommonMessageField.Type.AUTHENTICATION_REQUEST;
    private int who = 1001;

    private String lineNumber;

    public AuthenticationRequest(String lineNumber) {
        this.lineNumber = lineNumber;
    }
}
