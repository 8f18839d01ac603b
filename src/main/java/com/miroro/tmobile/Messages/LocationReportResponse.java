package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * Answers type 5091. Most numeric fields default to -1, so an unset value can be told apart from
 * 0.
 */
public class LocationReportResponse {
    private int type = CommonMessageField.Type.LOCATION_REPORT_RESPONSE;//타입
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;//기사 위치 정보 보고 결과, 0:정상응답, 1:에러응답
    private String successYNMessage = null;//에러메시지(successYN이 1일때 표시)
    private String serviceCondition = null;//영업시간 외 팝업, 영업중/운행중 출력
    private String driverCondition = null;//기사 콜 대기 화면전환 정보
    private int amount = -1;//기사 잔액
    private int unReadMessageCount = -1;//기사 미확인 메시지 갯수
    private String closeDriverCountInfo = null;//내위치정보따른 위치에 따른 기사 아이디
    private String areaSection = null;//지역구분
    private int allocationYN = -1;//오더유무(0:미배정오더, 1:배정오더)
    private String allocationMessage = null;//오더정보(allocationYN이 1일때 출력)
    private int subscriptionYN = -1;//공지 정보 유무
    private int subscriptionCount = -1;//자식이 몇개 있는지 표시 숫자가 0일경우 0으로 판단하여 데이터를 Json Parsing하지 않는다.
    private ArrayList<SubscriptionData> subscriptionList = null;//공지 정보 표시, 외부주소를 호출시 웹뷰를 사용하는 화면
    private int subscriptionCurrentCount = -1;//현재 몇개만큼 표시했는지 카운트
    private int topDriver = -1;//최우수 기사인지 아닌지(1:True, 0:False)
    private String printDongName = null;//세력다방 내위치를 전달하기위함
    private int destViewAgree = -1;//도착지 검색화면 표출할건지 유무(0:미표출, 1:표출)
    private String noticeInfo = null;
    /**
     * monitorConditionFlag defaults to 0 and questYN to false rather than -1, so unset reads as
     * off.
     */
    private int monitorConditionFlag = 0;
    private String monitorConditionFlagColor = "";
    private String requestVehicleText = ""; // 요구차량 타입 텍스트. 따로 요청하지 않으면 연배만 보냄.
    private boolean questYN = false; // 퀘스트 사용여부
    /**
     * Defaults to the literal text "0 / 0", which is shown as is when unset.
     */
    private String questCompleteText = "0 / 0"; // 퀘스트 달성/실패 수 텍스트
    private String publicAllocationRadius = ""; //공용콜 배차 Radius

    public int getType(){
        return type;
    }
    public int getSuccessYN(){
        return successYN;
    }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
    public String getServiceCondition(){return serviceCondition ; }
    public String getDriverCondition(){
        return driverCondition;
    }
    public int getAmount(){
        return amount;
    }
    public int getUnReadMessageCount(){
        return unReadMessageCount;
    }
    public String getCloseDriverCountInfo(){
        return closeDriverCountInfo;
    }
    public String getAreaSection(){
        return areaSection;
    }
    public int getAllocationYN(){
        return allocationYN;
    }
    public String getAllocationMessage(){
        return allocationMessage;
    }
    public int getSubscriptionYN(){
        return subscriptionYN;
    }
    public int getSubscriptionCount(){return subscriptionCount;}
    /**
     * May return null. The list has no default, and per subscriptionCount it is left unparsed when
     * that count is 0.
     */
    public ArrayList<SubscriptionData> getSubscriptionList(){
        return subscriptionList;
    }
    public int getSubscriptionCurrentCount(){return subscriptionCurrentCount;}
    /**
     * Returns topDriver (1 top driver, 0 not) despite the method name. It is -1 when unset.
     */
    public int getDriverGrade(){return topDriver;}
    public String getPrintDongName(){return printDongName;}
    public int getDestViewAgree(){return destViewAgree;}
    public String getNoticeInfo(){return noticeInfo;}
    public int getMonitorConditionFlag() { return monitorConditionFlag; }
    public String getMonitorConditionFlagColor() { return monitorConditionFlagColor; }
    public String getRequestVehicleText() { return requestVehicleText; }
    public boolean isQuestYN() { return questYN; }
    public String getQuestCompleteText() { return questCompleteText; }
    public String getPublicAllocationRadius(){return publicAllocationRadius;}
}
