package com.miroro.tmobile.Messages;

/**
 * Counts default to -1 and texts to empty, so -1 marks a count that was never received, as opposed
 * to a real zero.
 */
public class DriverWorkResultResponse {
    private int type = CommonMessageField.Type.DRIVER_WORK_RESULT_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int allocationCount = -1; //배차 콜 수
    private int completeCount = -1;//완료 콜수
    private int customerCancelCount = -1;//승객 취소 콜
    private int driverCancelCount = -1;//기사 부재
    private int totalEarning = -1;//총 수입
    /**
     * Each count and its Text string are separate fields. Nothing here keeps the number and its
     * text in agreement.
     */
    private String allocationCountText = "";//배차 콜 수 텍스트
    private String completeCountText = "";//완료 콜수 텍스트
    private String customerCancelCountText = "";//승객 취소 콜 텍스트
    private String driverCancelCountText = "";//기사 부재 텍스트
    private String totalEarningText = "";//총 수입 텍스트
    private String callChargeText = "";//콜 요금 텍스트
    private String penaltyText = "";//위반금 텍스트
    private String totalInAmountText = "";//정산금액 텍스트
    private String currentBalanceText = "";//현재잔액 텍스트

    public int getType() {
        return type;
    }
    public int getAllocationCount() {
        return allocationCount;
    }
    public int getCompleteCount() {
        return completeCount;
    }
    public int getCustomerCancelCount() {
        return customerCancelCount;
    }
    public int getDriverCancelCount() {
        return driverCancelCount;
    }
    public int getTotalEarning() { return totalEarning; }
    public String getAllocationCountText(){ return allocationCountText; }
    public String getCompleteCountText(){
        return completeCountText;
    }
    public String getCustomerCancelCountText(){
        return customerCancelCountText;
    }
    public String getDriverCancelCountText(){
        return driverCancelCountText;
    }
    public String getTotalEarningText(){
        return totalEarningText;
    }
    public String getCallChargeText(){
        return callChargeText;
    }
    public String getPenaltyText(){
        return penaltyText;
    }
    public String getTotalInAmountText(){
        return totalInAmountText;
    }
    public String getCurrentBalanceText(){
        return currentBalanceText;
    }
}
