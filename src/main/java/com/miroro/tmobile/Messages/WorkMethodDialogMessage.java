package com.miroro.tmobile.Messages;

/**
 * One row of the commute option dialog. Amounts default to 0, so an unset amount is neither shown
 * nor sent back as -1.
 */
public class WorkMethodDialogMessage {
    private String message = "";//출근 방식 텍스트
    private int registerFeeCustomDailyPayList = 0;//정액 금액
    private int costWork = 0;//관리비
    private String workTime = null;//출근 시간대
    private String seqDTCode = null;//배차형태 코드
    private int registerCustomDailyPayListYN = 0;//자동 근태관리비 등록 (1:등록 , 0 미등록)
    private int seq = -1;//순번
    private boolean cardPayYN = false;//카드결제 가능 여부

    public String getMessage() {
        return message;
    }

    public int getRegisterFeeCustomDailyPayList() {
        return registerFeeCustomDailyPayList;
    }

    public int getCostWork() {
        return costWork;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getSeqDTCode() {
        return seqDTCode;
    }

    public int getRegisterCustomDailyPayListYN() {
        return registerCustomDailyPayListYN;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isCardPayYN() {
        return cardPayYN;
    }
}
