package com.miroro.tmobile.Messages;

/**
 * 배차 정보 구조체
 */
public class PublicOrderSheetData
{
    private String orderSheetWorkDate = null;   // ORDER-SHEET KEY stringYYYYMMDD 꼭 8자리
    /**
     * -1 stays when no sequence was assigned. No real order has that key.
     */
    private int orderSheetSEQ = -1;             // ORDER-SHEET KEY(고유값), intLong 은 필요 없음
    private int allocationMethod = -1;          // 배차 방법, 1:매칭, 2:오퍼
    private String startPOIName = null;         // 출발지 POI 명
    /**
     * The coordinates default to 0.0 when no position was assigned.
     */
    private double startLongitude = 0.0;        // 출발지 경도, 현재 단말 API 설계는 POI 좌표 DOUBLE
    private double startLatitude = 0.0;         // 출발지 위도, 현재 단말 API 설계는 POI 좌표 DOUBLE
    private String endPOIName = null;           // 목적지 POI 명
    private double endLongitude = 0.0;          // 목적지 경도, 현재 단말 API 설계는 POI 좌표 DOUBLE
    private double endLatitude = 0.0;           // 목적지 위도, 현재 단말 API 설계는 POI 좌표 DOUBLE
    /**
     * -1 stays when no charge was assigned, which is the case outside offers. Check for it before
     * showing a price.
     */
    private int charge = -1;                    // 예상 요금, 오퍼 때만 있는 수신 값이며, 정산을 위한 예상요금 수신 값은 아닙니다.
    private String distance = null;             // Text 거리
    private boolean isNewOrder = false;         // 신규 주문 여부
    /**
     * These text fields default to empty strings, not null, so they can be shown without a null
     * check. The POI names and distance default to null instead.
     */
    private String startInfo = "";              // 출발지 정보
    private String endInfo = "";                // 도착지 정보
    private String callHeaderinfo = "";         // 요금정보
    private String callPropertyInfo = "";
    private String penaltyInfo = "";
    /**
     * Defaults to the text "0", not empty, so an unassigned charge still shows as zero.
     */
    private String chargeText = "0";            // 요금 Text
    private String callType = "";
    private int companyType = 0;                // 0:가입사, 1:협력사
    private String companyTypeTextColor = "";

    public String getOrderSheetWorkDate()
    {
        return orderSheetWorkDate;
    }

    public int getOrderSheetSEQ()
    {
        return orderSheetSEQ;
    }

    public int getAllocationMethod()
    {
        return allocationMethod;
    }

    public String getStartPOIName()
    {
        return startPOIName;
    }

    public double getStartLongitude()
    {
        return startLongitude;
    }

    public double getStartLatitude()
    {
        return startLatitude;
    }

    public String getEndPOIName()
    {
        return endPOIName;
    }

    public double getEndLongitude()
    {
        return endLongitude;
    }

    public double getEndLatitude()
    {
        return endLatitude;
    }

    public int getCharge()
    {
        return charge;
    }

    public String getDistance()
    {
        return distance;
    }

    public boolean isNewOrder()
    {
        return isNewOrder;
    }

    /**
     * One-way flag: nothing in this class sets isNewOrder back to false.
     */
    public void setNewOrder()
    {
        this.isNewOrder = true;
    }

    public String getStartInfo()
    {
        return startInfo;
    }

    public String getEndInfo()
    {
        return endInfo;
    }

    public String getCallHeaderinfo()
    {
        return callHeaderinfo;
    }

    public String getCallPropertyInfo()
    {
        return callPropertyInfo;
    }

    public String getPenaltyInfo()
    {
        return penaltyInfo;
    }

    public String getChargeText()
    {
        return chargeText;
    }

    public String getCallType()
    {
        return callType;
    }

    public int getCompanyType()
    {
        return companyType;
    }

    public String getCompanyTypeTextColor()
    {
        return companyTypeTextColor;
    }
}
