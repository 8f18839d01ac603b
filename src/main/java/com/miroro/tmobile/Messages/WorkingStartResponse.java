package com.miroro.tmobile.Messages;

public class WorkingStartResponse {
    private int type = CommonMessageField.Type.WORKING_START_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    /**
     * The caller copies these two into the confirm request whatever successYN is, so they default
     * to 0 rather than -1.
     */
    private int registerCustomDailyPayListYN = 0;   // 자동 근태관리비 등록 (1:등록 , 0 미등록)
    private int registerFeeCustomDailyPayList = 0;  // 정액 금액
    private int costWorkDialogYN = -1;              // 출근비 적용 여부
    private int costWork = 0;                       // 출근비


    public WorkingStartResponse() {
        super();
    }


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public int getRegisterCustomDailyPayListYN() {
        return registerCustomDailyPayListYN;
    }

    public int getRegisterFeeCustomDailyPayList() {
        return registerFeeCustomDailyPayList;
    }

    public int getCostWorkDialogYN() {
        return costWorkDialogYN;
    }

    public int getCostWork() {
        return costWork;
    }
}
