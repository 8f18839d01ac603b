/*
 * Carries the result of a work-time-add request: successYN starts at 0 and the message starts as
 * an empty string.
 */
package com.miroro.tmobile.Messages;

public class DriverWorkTimeAddResponse {
    private int type = CommonMessageField.Type.DRIVER_WORK_TIME_ADD_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = 0;
    private String successYNMessage = "";

    public int getType(){ return type; }
    public int getSuccessYN() { return successYN; }
    public String getSuccessYNMessage() { return successYNMessage; }
}
