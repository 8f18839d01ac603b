package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class FieldOrderResponse {
    private int type = CommonMessageField.Type.FIELD_ORDER_RESPONSE;
    private int who = CommonMessageField.Who.WORKER;
    private int successYN = -1;//기사 현장 콜  결과, 0:정상응답, 1:에러응답
    private String successYNMessage = null;//에러메시지(successYN이 1일때)
    private String driverCondition = null;//기사 콜 대기 화면전환 정보
    private int shareSMS = -1;//문자공유 유무
    private String receivePhoneNumber = null;//문자 공유를 할때 전송받을 번호
    private String smsMessage = null;//문자내용
    /**
     * No default, so this stays null when the reply has no list.
     */
    private ArrayList<AllocationSMS> allocationSMSList;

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
    public int getShareSMS(){ return shareSMS; }
    public String getReceivePhoneNumber(){
        return receivePhoneNumber;
    }
    public String getSmsMessage(){
        return smsMessage;
    }
    /**
     * Builds a fresh list of message strings on each call. A reply without allocationSMSList gives
     * an empty list.
     */
    public ArrayList<String> getAllocationSMSList(){
        ArrayList<String> smsMessageList = new ArrayList<String>();
        if (allocationSMSList != null)
        for (AllocationSMS allocationSMS : allocationSMSList) {
            smsMessageList.add(allocationSMS.getMessage());
        }
        return smsMessageList;
    }

}
