/*
 * Builds a go-home request: the initializers fix type and who, and the constructor sets only the
 * driver code.
 */
package com.miroro.tmobile.Messages;

public class IWantGoHomeRequest {
    private int type = CommonMessageField.Type.I_WANT_GO_HOME_REQUEST;//타입
    private int who = CommonMessageField.Who.WORKER;//주체
    private String driverCode;//기사코드

    public IWantGoHomeRequest(String driverCode){this.driverCode = driverCode;}
}
