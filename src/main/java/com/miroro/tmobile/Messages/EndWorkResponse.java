package com.miroro.tmobile.Messages;

public class EndWorkResponse {
    private int type = CommonMessageField.Type.END_WORK_RESPONSE;//타입
    private int who = CommonMessageField.Who.WORKING_SERVER;//주체코드
    /**
     * Stays -1 until set, so it matches neither the 0 nor the 1 code.
     */
    private int successYN = -1;//요청에 대한 결과, 0:정상응답, 1:에러응답
    private String successYNMessage = null;//에러메시지(successYN이 1일때)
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
