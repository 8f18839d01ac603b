/*
 * Carries the reply to a marketing work request: a result code, a message and the driver's
 * screen-change state. successYN starts at -1, and both strings start null until filled in.
 */
package com.miroro.tmobile.Messages;

public class MarketingWorkResponse {
    private int type = CommonMessageField.Type.MARKETING_WORK_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    private String driverCondition = null;

    public int getType(){
        return type;
    }
    public int getSuccessYN(){
        return successYN;
    }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
    public String getDriverCondition() {
        return driverCondition;
    }
}
