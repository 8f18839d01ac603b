package com.miroro.tmobile.Messages;

public class IWantGoHomeResponse {
    private int type = CommonMessageField.Type.I_WANT_GO_HOME_RESPONSE;//타입
    private int who = CommonMessageField.Who.WORKING_SERVER;
    /**
     * Stays -1 until set, so it matches neither the 0 nor the 1 code.
     */
    private int successYN = -1;//기사 복귀 예약 결과, 0:정상응답, 1:에러응답
    private String successYNMessage = null;//successYN이 1경우 에러메시지
    private String driverCondition = null;//기사 콜 대기 화면전환 정보

    public int getType(){
        return type;
    }
    public int getSuccessYN(){
        return successYN;
    }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
    public String getDriverCondition() {
        return driverCondition;
    }
}
