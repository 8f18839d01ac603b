package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * Answers the type 5011 login request.
 */
public class LoginResponse {
    private int type = CommonMessageField.Type.LOGIN_RESPONSE;//타입
    private int who = CommonMessageField.Who.WORKING_SERVER;//주체코드
    private int successYN = -1;//로그인 결과
    private String successYNMessage = null;//서버접속 실패 메시지(successYN이 0일때 데이터 있음)
    private String driverCondition = null;//기사 콜 대기 화면전환 정보
    private int amount = -1;//기사 잔액
    private int version = -1;//버전정보
    private int agreeShareSMS = -1;//사용자 문자전송 동의 여부
    private int shareSMS = -1;//사용자 문자전송이 가능한 여부
    private int topDriver = -1;//최우수 기사 여부
    private int costWork = -1;//앱 유료사용자 여부
    private String workTime = null;
    private int destViewAgree = -1;//도착지 검색화면 표출 유무
    private int requestVehicle = -1;//요구차량 연배(2), 카니발(10)
    private String requestVehicleText = null;//요구차량 on/off버튼 옆 텍스트
    private String driverAgency = null;//회사명
    private String driverName = null;//기사명
    private String driverType = null;//기사타입코드(1:수동배차, 2:일부안심, 3:전체안심)
    private String downloadPath = null;
    /**
     * localPopupYN and appLoginYN default to false, and tMapAppKey, appLogin and shortcut to
     * empty, unlike the null defaults of the other strings.
     */
    private boolean localPopupYN = false;
    private String tMapAppKey = "";
    private ArrayList<String> appCheckingList; //카카오앱 배차시
    private boolean appLoginYN = false;
    private String appLogin = ""; //다른앱이 로그인되어있을경우

    private String shortcut = "";

    /**
     * Repeats every field initializer. When adding a field, set it in the declaration and in both
     * constructors so the three stay the same.
     */
    public LoginResponse() {
        this.successYN = -1;//로그인 결과
        this.successYNMessage = null;//서버접속 실패 메시지(successYN이 0일때 데이터 있음)
        this.driverCondition = null;//기사 콜 대기 화면전환 정보
        this.amount = -1;//기사 잔액
        this.version = -1;//버전정보
        this.agreeShareSMS = -1;//사용자 문자전송 동의 여부
        this.shareSMS = -1;//사용자 문자전송이 가능한 여부
        this.topDriver = -1;//최우수 기사 여부
        this.costWork = -1;//앱 유료사용자 여부
        this.workTime = null;
        this.destViewAgree = -1;//도착지 검색화면 표출 유무
        this.requestVehicle = -1;//요구차량 연배(2), 카니발(10)
        this.requestVehicleText = null;//요구차량 on/off버튼 옆 텍스트
        this.driverAgency = null;//회사명
        this.driverName = null;//기사명
        this.driverType = null;//기사타입코드(1:수동배차, 2:일부안심, 3:전체안심)
        this.downloadPath = null;
        this.localPopupYN = false;
        this.tMapAppKey = "";
        this.appCheckingList = null; //카카오앱 배차시
        this.appLoginYN = false;
        this.appLogin = ""; //다른앱이 로그인되어있을경우
        this.shortcut = "";
    }

    /**
     * Builds a failure-message response. successYN becomes 0, which per the field comment is when
     * successYNMessage carries data. Every other field keeps its unset default.
     */
    public LoginResponse(String successYNMessage) {
        this.successYN = 0;
        this.successYNMessage = successYNMessage;
        this.driverCondition = null;//기사 콜 대기 화면전환 정보
        this.amount = -1;//기사 잔액
        this.version = -1;//버전정보
        this.agreeShareSMS = -1;//사용자 문자전송 동의 여부
        this.shareSMS = -1;//사용자 문자전송이 가능한 여부
        this.topDriver = -1;//최우수 기사 여부
        this.costWork = -1;//앱 유료사용자 여부
        this.workTime = null;
        this.destViewAgree = -1;//도착지 검색화면 표출 유무
        this.requestVehicle = -1;//요구차량 연배(2), 카니발(10)
        this.driverAgency = null;//회사명
        this.driverName = null;//기사명
        this.driverType = null;//기사타입코드(1:수동배차, 2:일부안심, 3:전체안심)
        this.downloadPath = null;
        this.localPopupYN = false;
        this.tMapAppKey = "";
        this.appCheckingList = null; //카카오앱 배차시
        this.appLoginYN = false;
        this.appLogin = ""; //다른앱이 로그인되어있을경우
        this.shortcut = "";
    }

    public int getType(){
        return type;
    }
    public int getSuccessYN(){
        return successYN;
    }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
    public String getDriverCondition(){ return driverCondition; }
    public int getAmount(){ return amount; }
    public int getVersion(){
        return version;
    }
    public int getAgreeShareSMS(){
        return agreeShareSMS;
    }
    public int getShareSMS(){
        return shareSMS;
    }
    /**
     * Returns topDriver, not a separate grade value. It is -1 when unset.
     */
    public int getDriverGrade() {return topDriver;}
    public int getCostWork() { return costWork;}
    public String getWorkTime() { return workTime;}
    public int getDestViewAgree(){return destViewAgree;}
    public int getRequestVehicle(){return requestVehicle;}
    public String getRequestVehicleText(){return requestVehicleText;}
    public String getDriverAgency(){return driverAgency;}
    public String getDriverName(){return driverName;}
    public String getDriverType(){return driverType;}
    public String getDownloadPath() {return downloadPath;}
    public boolean isLocalPopupYN() { return localPopupYN; }
    public String getTMapAppKey() { return tMapAppKey; }
    /**
     * May return null, because both constructors set the list to null.
     */
    public ArrayList<String> getAppCheckingList(){return appCheckingList;}
    /**
     * Returns a boolean despite the get prefix. It is false until set.
     */
    public boolean  getAppLoginYN() {return appLoginYN;}
    public String getAppLogin(){return appLogin;}

    public String getShortcut() { return shortcut; }
}
