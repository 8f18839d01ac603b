/*
 * Reply with type APP_LOGIN_RESPONSE from WORKING_SERVER holding only a success flag (default -1)
 * and a message (default null).
 */
package com.miroro.tmobile.Messages;

public class AppLoginResponse {
    private int type = CommonMessageField.Type.APP_LOGIN_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private int successYN = -1;
    private String successYNMessage = null;

    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

}
