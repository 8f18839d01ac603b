/*
 * Holds what a driver card reply carries: names, contact line numbers, insurance details, virtual
 * account numbers, driver type, cost flags and customer satisfaction. Every field is private and
 * has only a getter, so values arrive through direct field writes such as reflective
 * deserialization, and any field left unwritten keeps its initializer. The initial values differ
 * from field to field: most strings start as null and most int flags as -1, while sundayPayCheck,
 * iFreeCost, iAceCost and chance start at 0 and cardNumber at an empty string, so the test for a
 * missing value depends on the field.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class DriverCardResponse {
    private int type = CommonMessageField.Type.DRIVER_CARD_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private String driverName = null;
    private String memberName = null;
    private String chatUrl = null;
    private String allocationBenefit = null;         // 혜택
    private String lineNumber = null;
    private String enteringDate = null;              // 입사일
    private ArrayList<VirtualAccountNumber> virtualAccountNumbers = null;
    /**
     * -1 marks an amount that was never written; a received amount of -1 would look the same.
     */
    private int amount = -1;                         // 가상계좌 느낌표 금액
    /**
     * -1 lies outside the 0/1 range given below, so callers can tell an unfilled value from "not
     * enrolled"; safetyInsurance follows the same rule.
     */
    private int employmentInsurance = -1;               // 고용보험자 0:비가입, 1: 가입
    private int safetyInsurance = -1;                   // 산재보험 가입 0:비가입, 1: 가입
    private String insuranceName = null;                // 보험사명
    private int insurancePay = -1;                      // 보험료
    private String insurancePolicyNumber = null;        // 보험증권번호
    private String licenseUpdateDate = null;            // 등록증 갱신일
    private String driverType = null;                   // 기사유형
    private String driverTypeName = null;
    private String driverShortCut = null;
    private String attendanceDong = null;
    private String driverId = null;
    private String subscriptionResult = null;
    /**
     * 0 is outside the codes 1 to 3, so it means no Sunday result was filled in.
     */
    private int sundayPayCheck = 0;                         // 일요와 관련하여 결과 체크 (1:아침7~10시, 2:아침10시 이후, 3:저녁)
    private String commandCenterLineNumber = null;          // 관제실 번호
    private String agencyLineNumber = null;                 // 대리점 번호
    private int topDriver = -1;                             // 가나다보다 높은 기사유저는 1(추가..)
    private int costWork = -1;                              // 콜비 기사여부 0: 일반, 1: 콜비기사.
    private String workTime = null;
    private String areaCode = null;
    private int iFreeCost = 0;
    private int iAceCost = 0;
    /**
     * An int holds up to 2,147,483,647, so values above 100,000 fit without overflow.
     */
    private int chance = 0;                             // 로그인시 10만이 넘어가는 값인 경우가 있음.
    private String chanceAlertTitle = null;
    private String realAccountNumber = null;
    /**
     * Defaults to false, so an unfilled value reads the same as an explicit false.
     */
    private boolean customerSatisfactionYN = false;
    private String customerSatisfaction = null;
    /**
     * The only String field that starts empty rather than null, so getCardNumber returns "" when
     * the field is never written.
     */
    private String cardNumber = "";


    public DriverCardResponse() {
        super();
    }


    public int getType() {
        return type;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public String getAllocationBenefit() {
        return allocationBenefit;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getEnteringDate() {
        return enteringDate;
    }

    /**
     * Returns the stored list itself or null, so callers must check for null, and any change they
     * make shows in this object.
     */
    public ArrayList<VirtualAccountNumber> getVirtualAccountNumbers() {
        return virtualAccountNumbers;
    }

    public int getAmount() {
        return amount;
    }

    public int getEmploymentInsurance() {
        return employmentInsurance;
    }

    public int getSafetyInsurance() {
        return safetyInsurance;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public int getInsurancePay() {
        return insurancePay;
    }

    public String getInsurancePolicyNumber() {
        return insurancePolicyNumber;
    }

    public String getLicenseUpdateDate() {
        return licenseUpdateDate;
    }

    public String getDriverType() {
        return driverType;
    }

    public String getDriverTypeName() {
        return driverTypeName;
    }

    public String getDriverShortCut() {
        return driverShortCut;
    }

    public String getAttendanceDong() {
        return attendanceDong;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getSubscriptionResult() {
        return subscriptionResult;
    }

    public int getSundayPayCheck() {
        return sundayPayCheck;
    }

    public String getCommandCenterLineNumber() {
        return commandCenterLineNumber;
    }

    public String getAgencyLineNUmber() {
        return agencyLineNumber;
    }

    public int getTopDriver() {
        return topDriver;
    }

    public int getCostWork() {
        return costWork;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getiFreeCost() {
        return iFreeCost;
    }

    public int getiAceCost() {
        return iAceCost;
    }

    public int getChance() {
        return chance;
    }

    public String getChanceAlertTitle() {
        return chanceAlertTitle;
    }

    public String getRealAccountNumber() {
        return realAccountNumber;
    }

    public boolean isCustomerSatisfactionYN() {
        return customerSatisfactionYN;
    }

    public String getCustomerSatisfaction() {
        return customerSatisfaction;
    }

    public String getCardNumber() { return cardNumber; }
}
