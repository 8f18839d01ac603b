/*
 * Reply to the work start confirmation, with the balance, an optional popup, a vote flag and the
 * driver condition. Every int defaults to -1 and every string to null, marking a value the JSON
 * left out.
 */
package com.miroro.tmobile.Messages;

public class WorkingStartConfirmResponse {
    private int type = CommonMessageField.Type.WORKING_START_CONFIRM_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;//0:실패, 1:성공
    private String successYNMessage = null;
    /**
     * -1 means no amount was sent, not a negative balance.
     */
    private int amount = -1;//기사 잔액
    private String popupDate = null;//팝업 날짜
    private String popupText = null;//팝업 텍스트
    private int voteYN = -1;//투표 여부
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

    public int getAmount() {
        return amount;
    }

    public String getPopupDate() {
        return popupDate;
    }

    public String getPopupText() {
        return popupText;
    }

    public int getVoteYN() {
        return voteYN;
    }

    public String getDriverCondition() {
        return driverCondition;
    }
}
