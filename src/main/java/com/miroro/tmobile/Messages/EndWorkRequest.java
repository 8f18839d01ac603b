/*
 * Builds an end-work request: the initializers fix type and who, and the constructor takes only
 * the driver code.
 */
package com.miroro.tmobile.Messages;

public class EndWorkRequest {
    private int type = CommonMessageField.Type.END_WORK_REQUEST;//타입
    private int who = CommonMessageField.Who.WORKER;//주체코드
    private String driverCode;//기사 코드

    public  EndWorkRequest(String driverCode){
        this.driverCode=driverCode;
    }
}
