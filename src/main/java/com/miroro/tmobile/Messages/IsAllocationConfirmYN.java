/*
 * Carries an allocation result: the result code, which driver and order it concerns, how it was
 * allocated, start and end places with coordinates, the charge and the timing values. Number
 * fields start at -1 or 0 and strings at null, empty or "0", so defaults stand for values that
 * were never filled in. Only isAllocationTime can be changed after the object is built, through
 * its setter; every other field has only a getter.
 */
package com.miroro.tmobile.Messages;

public class IsAllocationConfirmYN {
    private int type = CommonMessageField.Type.IS_ALLOCATION_CONFIRM_YN; // 전문유형
    private int who = CommonMessageField.Who.WORKING_SERVER;  // 전문송신주체
    private int successYN = -1; //성공
    private String successYNMessage = null; //실패
    private String driverCode = null; //기사코드
    private String driverID = null;//배차된 기사ID
    private String orderSheetWorkDate = null;//배차번호(주문번호)
    private int orderSheetSEQ = -1;//배차번호(seq)
    private int allocationMethod = -1;//배차방법(1:푸시, 2:SMS, 3:안심배차)
    private String memberName = null;//고객명
    private String orderSheetProperty = null;//차량권리
    private String startPOIName = null;//출발장소명
    /**
     * Coordinates default to 0 rather than -1, so an unset position reads as 0,0.
     */
    private double startLongitude = 0;//출발장소 경도
    private double startLatitude = 0;//출발장소 위도
    private String viaYNMessage = null;
    private String endPOIName = null;//도착장소명
    private double endLongitude = 0;//도착장소 경도
    private double endLatitude = 0;//도착장소 위도
    private int charge = -1;//요금
    private int allocationConfirmWaitMilliseconds = -1;//배차 카카오톡 전송받는 앱Type(3:카카오톡택시, 4:카카오대리운전)와의 통신에서 적접 사용해야 하는 대기시간(millisecond)
    /**
     * Unlike most numbers here, this defaults to 0, not -1.
     */
    private int property = 0; 
    /**
     * Held as text with a default of "0", so callers get a string and must parse it themselves if
     * they need a number.
     */
    private String distance = "0"; //거리
    private String note = ""; //비고
    /**
     * Defaults to 0; nothing in this class counts it down or changes it.
     */
    private int countDown = 0;
    /**
     * The only field with a setter, and it stays 0 until setIsAllocationTime is called.
     */
    private long isAllocationTime = 0;

    public int getType(){
        return type;
    }
    public int getSuccessYN(){
        return successYN;
    }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
    public String getDriverID(){
        return driverID;
    }

    public String getOrderSheetWorkDate(){
        return orderSheetWorkDate;
    }
    public int getOrderSheetSEQ(){
        return orderSheetSEQ;
    }
    public int getAllocationMethod(){
        return allocationMethod;
    }
    public String getMemberName(){
        return memberName;
    }

    public String getOrderSheetProperty(){
        return orderSheetProperty;
    }
    public String getStartPOIName(){
        return startPOIName;
    }
    public double getStartLongitude() { return startLongitude; }
    public double getStartLatitude(){
        return startLatitude;
    }
    public String getViaYNMessage(){
        return viaYNMessage;
    }
    public String getEndPOIName(){
        return endPOIName;
    }
    public double getEndLongitude() { return endLongitude; }
    public double getEndLatitude(){
        return endLatitude;
    }
    public int getCharge(){
        return charge;
    }
    public int getAllocationConfirmWaitMilliseconds(){
        return allocationConfirmWaitMilliseconds;
    }
    public int getProperty(){
        return property;
    }
    public String getDistance(){
        return distance;
    }
    public String getNote(){
        return note;
    }
    public int getCountDown(){
        return countDown;
    }

    public long getIsAllocationTime() {
        return isAllocationTime;
    }

    /**
     * Stores any long as given, including 0 or a negative value, with no check.
     */
    public void setIsAllocationTime(long isAllocationTime) {
        this.isAllocationTime = isAllocationTime;
    }
}
