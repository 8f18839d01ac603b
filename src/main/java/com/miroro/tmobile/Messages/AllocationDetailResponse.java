/*
 * Reply with type ALLOCATION_DETAIL_RESPONSE from WORKING_SERVER describing one allocated order:
 * its key, customer, start and end points with coordinates, optional stops and group call entries,
 * charges, contract and customer details, memo and display options. Every field has a getter
 * except customerContractYN, and stateFlag is the only field with a setter, so it is the one value
 * a holder can change afterwards. Defaults differ by field: most ints are -1, a few are 0, strings
 * are null or empty, coordinates are 0, and the three lists start null.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class AllocationDetailResponse {
    private int type = CommonMessageField.Type.ALLOCATION_DETAIL_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    /**
     * Same success flag and message pair as the other replies in this package, unset at -1 and
     * null.
     */
    private int successYN = -1;
    private String successYNMessage = null;

    /**
     * Same order key that AllocationDetailRequest carries; -1 and null mean the reply gave none.
     */
    private int orderSheetSEQ = -1;
    private String orderSheetWorkDate = null;

    private int allocationType = -1;                // 배차구분

    private String memberName = null;               // 고객명

    private String startPOIName = null;             // 출발명
    private String startPOICode = null;             // 출발 POI Code
    /**
     * Coordinates default to 0, so an absent point reads as latitude 0, longitude 0; these fields
     * alone cannot tell that apart from a real point at 0,0.
     */
    private double startLatitude = 0;               // 출발 위치 위도
    private double startLongitude = 0;              // 출발 위치 경도

    private String endPOIName = null;               // 목적지명
    private String endPOICode = null;               // 목적지 POI Code
    private double endLatitude = 0;                 // 목적지 위치 위도
    private double endLongitude = 0;                // 목적지 위치 경도

    private int viaYN = -1;                         // 경유지여부

    /**
     * No initializer, so null unless supplied; getViaList hands out this same list object, so a
     * caller's changes to it show up here.
     */
    private ArrayList<ViaData> viaList;

    private int groupcallYN = -1;                   // 단체콜여부
    private int groupcallCount = -1;                // 단체콜수
    private int groupcallSeq = -1;                  // 단체콜 순번
    /**
     * Null unless supplied; read through getGroupCallList, whose capital C differs from the field
     * name.
     */
    private ArrayList<GroupCallData> groupcallList;

    private String callProperty = null;             // 콜 속성

    /**
     * Every charge field below defaults to -1, so adding them without a check turns each absent
     * amount into -1; for example, a charge of 5000 plus an absent couponCharge sums to 4999.
     */
    private int charge = -1;                        // 도착요금(=예상요금)
    private int customerCharge = -1;                  // 고객부담요금
    private int companyCharge = -1;                   // 회사부담요금
    private String chargeDetail = null;             // 요금내역
    private int serviceCharge = -1;                   // 할증요금
    private int couponCharge = -1;                    // 쿠폰요금
    private int chargeFee = -1;                       // 신용카드 수수료
    private int mileageCharge = -1;                   // 마일리지적립요금
    private int chargeBalance = -1;                   // 선납금 잔액

    /**
     * paymentOption, property, endViewOption, customerInfoCollect and timeChargeType default to 0
     * rather than -1, so 0 cannot mark them as absent.
     */
    private int paymentOption = 0;                  // 결제옵션

    /**
     * No getter reads this flag; only the customerContract text is exposed.
     */
    private boolean customerContractYN;
    private String customerContract = null;         // 상품계약
    private String customerType = null;             // 고객타입
    private String customerGrade = null;            // 고객등급

    private boolean centerContractYN = false;             // 센터계약여부
    private String centerContract = null;           // 센터계약

    private String routeContact = null;             // 경로접점

    private String memo = null;                     // 메모

    private String systemMessage = null;            // 시스템메시지

    private int property = 0;                       // 속성

    private String stateFlag = null;                // 상태플래그

    private int endViewOption = 0;                  // 종료후 표시옵션
    private String customerShortcut = null;         // 고객단축번호

    private ArrayList<CustomerRatingData> customerRatingList = null;

    /**
     * The date-time strings and appPromotionText default to an empty string rather than null, so
     * reading them when absent needs no null check.
     */
    private String receiptDateTime = "";

    private String allocationDateTime = "";

    private int customerInfoCollect = 0;

    private boolean appPromotionYN = false;

    private String appPromotionText = "";

    private int timeChargeType = 0;
    private boolean cardPaymentYN = false;



    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public int getOrderSheetSEQ() {
        return orderSheetSEQ;
    }

    public String getOrderSheetWorkDate() {
        return orderSheetWorkDate;
    }

    public int getAllocationType() {
        return allocationType;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getStartPOIName() {
        return startPOIName;
    }

    public String getStartPOICode() {
        return startPOICode;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public String getEndPOIName() {
        return endPOIName;
    }

    public String getEndPOICode() {
        return endPOICode;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public int getViaYN() {
        return viaYN;
    }

    /**
     * Returns null when the reply had no via list.
     */
    public ArrayList<ViaData> getViaList() {
        return viaList;
    }

    public int getGroupcallYN() {
        return groupcallYN;
    }

    public int getGroupcallCount() {
        return groupcallCount;
    }

    public int getGroupcallSeq() {
        return groupcallSeq;
    }

    /**
     * Returns null when the reply had no group call list.
     */
    public ArrayList<GroupCallData> getGroupCallList() {
        return groupcallList;
    }

    public String getCallProperty() {
        return callProperty;
    }

    public int getCharge() {
        return charge;
    }

    public int getCustomerCharge() {
        return customerCharge;
    }

    public int getCompanyCharge() {
        return companyCharge;
    }

    public String getChargeDetail() {
        return chargeDetail;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public int getCouponCharge() {
        return couponCharge;
    }

    public int getChargeFee() {
        return chargeFee;
    }

    public int getMileageCharge() {
        return mileageCharge;
    }

    public int getChargeBalance() {
        return chargeBalance;
    }

    public int getPaymentOption() {
        return paymentOption;
    }

    public String getCustomerContract() {
        return customerContract;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getCustomerGrade() {
        return customerGrade;
    }

    public boolean getCenterContractYN() {
        return centerContractYN;
    }

    public String getCenterContract() {
        return centerContract;
    }

    public String getRouteContact() {
        return routeContact;
    }

    public String getMemo() {
        return memo;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    public int getProperty() {
        return property;
    }

    public String getStateFlag() {
        return stateFlag;
    }

    public int getEndViewOption() {
        return endViewOption;
    }

    public String getCustomerShortcut() {
        return customerShortcut;
    }

    /**
     * Replaces the state flag in place, so every holder of this object sees the new value.
     */
    public void setStateFlag(String stateFlag) {
        this.stateFlag = stateFlag;
    }

    /**
     * Returns null when the reply had no rating list, since the field starts null.
     */
    public ArrayList<CustomerRatingData> getCustomerRatingList() {
        return customerRatingList;
    }

    public String getReceiptDateTime() {
        return receiptDateTime;
    }

    public String getAllocationDateTime() {
        return allocationDateTime;
    }

    public int getCustomerInfoCollect() {
        return customerInfoCollect;
    }

    public boolean getAppPromotionYN() {
        return appPromotionYN;
    }

    public String getAppPromotionText() {
        return appPromotionText;
    }

    public int getTimeChargeType() {
        return timeChargeType;
    }

    /**
     * Uses the is prefix, unlike getCenterContractYN and getAppPromotionYN for the other boolean
     * flags.
     */
    public boolean isCardPaymentYN() {
        return cardPaymentYN;
    }
}
