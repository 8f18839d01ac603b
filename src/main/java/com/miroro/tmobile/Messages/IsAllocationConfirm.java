/*
 * Builds an allocation-confirm message whose fields are all set by the constructor except type and
 * who. It has no getters, so its fields are only ever read through the message they form.
 */
package com.miroro.tmobile.Messages;

public class IsAllocationConfirm {
    private int type = CommonMessageField.Type.IS_ALLOCATION_CONFIRM; //전문유형
    private int who = CommonMessageField.Who.WORKING_SERVER;  //전문송신주체
    private String appDate; //앱날짜 시간
    private int seq; //ServerNow
    private String driverCode; //기사코드
    private String ip; //IP 수신처
    private int port; //Port 수신처
    private int messageType; //메시지 유형
    /**
     * Kept as raw text; this class does not parse or check the JSON it holds.
     */
    private String message; //상세 메시지(JSON)
    /**
     * Stored as a String, so it holds text and not a boolean value.
     */
    private String response; //성공(True) 실패 (False)

    public IsAllocationConfirm(String appDate, int seq, String driverCode, String ip,
                               int port, int messageType, String message, String response) {
        this.appDate = appDate;
        this.seq = seq;
        this.driverCode = driverCode;
        this.ip = ip;
        this.port = port;
        this.messageType = messageType;
        this.message = message;
        this.response = response;
    }
}
