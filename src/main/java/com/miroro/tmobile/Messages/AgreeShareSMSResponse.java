/*
 * Reply with type AGREE_SHARE_SMS_RESPONSE from WORKING_SERVER; the class never assigns successYN
 * or successYNMessage itself, so -1 and null mean no value was supplied.
 */
package com.miroro.tmobile.Messages;

public class AgreeShareSMSResponse {
    private int type = CommonMessageField.Type.AGREE_SHARE_SMS_RESPONSE;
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
