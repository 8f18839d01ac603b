/*
 * Confirms the start of work with the chosen daily fee options and the device model name. The
 * constructor sets every variable field, and type and who are fixed.
 */
package com.miroro.tmobile.Messages;

public class WorkingStartConfirmRequest {
    private int type = CommonMessageField.Type.WORKING_START_CONFIRM_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private int registerCustomDailyPayList;         // 자동 근태관리비 등록 (1:등록 , 0 미등록)
    private int registerFeeCustomDailyPayList;      // 정액 금액
    private int costWork;                           // 관리비
    private String modelName;                       // 단말 모델명


    /**
     * Arguments follow the field order; registerCustomDailyPayList is 1 to register and 0 not to.
     */
    public WorkingStartConfirmRequest(String driverCode, int registerCustomDailyPayList, int registerFeeCustomDailyPayList, int costWork, String modelName) {
        this.driverCode = driverCode;
        this.registerCustomDailyPayList = registerCustomDailyPayList;
        this.registerFeeCustomDailyPayList = registerFeeCustomDailyPayList;
        this.costWork = costWork;
        this.modelName = modelName;
    }
}
