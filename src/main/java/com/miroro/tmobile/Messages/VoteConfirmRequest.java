/*
 * Sends the driver's chosen vote item code; type and who are fixed for every instance.
 */
package com.miroro.tmobile.Messages;

public class VoteConfirmRequest {
    private int type = CommonMessageField.Type.VOTE_CONFIRM_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private String voteItemCode;//선택한 투표 항목 코드


    public VoteConfirmRequest(String driverCode, String voteItemCode) {
        this.driverCode = driverCode;
        this.voteItemCode = voteItemCode;
    }
}
