/*
 * Request with type AGREE_SHARE_SMS_REQUEST from WORKER, carrying a driver code with agree and
 * share flags set once by the constructor and never read back.
 */
package com.miroro.tmobile.Messages;

public class AgreeShareSMSRequest {
    private int type = CommonMessageField.Type.AGREE_SHARE_SMS_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private int agreeYN;
    private int shareYN;

    public AgreeShareSMSRequest(String driverCode, int agreeYN, int shareYN) {
        this.driverCode = driverCode;
        this.agreeYN = agreeYN;
        this.shareYN = shareYN;
    }
}
