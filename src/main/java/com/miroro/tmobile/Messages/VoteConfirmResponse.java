/*
 * Reply to a vote choice: a success flag and message, whether to vote again, and the driver
 * condition for the next screen. Ints stay -1 and strings null when absent.
 */
package com.miroro.tmobile.Messages;

public class VoteConfirmResponse {
    private int type = CommonMessageField.Type.VOTE_CONFIRM_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    /**
     * 1 asks for another vote round; -1 when unset.
     */
    private int voteYN = -1;//재투표 여부
    /**
     * Null when absent, so check it before switching screens.
     */
    private String driverCondition = null;//기사 콜 대기 화면전환 정보


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public int getVoteYN() {
        return voteYN;
    }

    public String getDriverCondition() {
        return driverCondition;
    }
}
