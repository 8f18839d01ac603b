/*
 * Asks for the work start options, sending whether the driver has agreed to the terms as 0 or 1.
 */
package com.miroro.tmobile.Messages;

public class WorkingStartMethodRequest {
    private int type = CommonMessageField.Type.WORKING_START_METHOD_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private int policySignYN;   // 0 : 약관동의 X, 1 : 약관동의 O


    public WorkingStartMethodRequest(String driverCode, int policySignYN) {
        this.driverCode = driverCode;
        this.policySignYN = policySignYN;
    }
}
