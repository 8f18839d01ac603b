/*
 * Data holder for a working-start request: type and who are fixed by their initialisers, and the
 * constructor copies the other six values as given, with no check on the 1/0 flag, the payment
 * option or the card period code.
 */
package com.miroro.tmobile.Messages;

public class WorkingStartRequest {
    private int type = CommonMessageField.Type.WORKING_START_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private int seq;
    private int registerCustomDailyPayList;         // 자동 근태관리비 등록 (1:등록 , 0 미등록)
    private int registerFeeCustomDailyPayList;      // 정액 금액
    private int paymentOption;                      // 결제 옵션 (0 : 가상계좌, 1 : 카드결제)
    private String cardPeriod;                      // 카드 할부 기간 코드


    public WorkingStartRequest(String driverCode, int seq, int registerCustomDailyPayList, int registerFeeCustomDailyPayList, int paymentOption, String cardPeriod) {
        this.driverCode = driverCode;
        this.seq = seq;
        this.registerCustomDailyPayList = registerCustomDailyPayList;
        this.registerFeeCustomDailyPayList = registerFeeCustomDailyPayList;
        this.paymentOption = paymentOption;
        this.cardPeriod = cardPeriod;
    }
}
