/*
 * Describes one driver in a group call: codes, a short name, a group number and a phone number.
 * Strings start null and the number starts at -1 until set.
 */
package com.miroro.tmobile.Messages;

public class GroupCallData {
    private String driverCode = null;//기사코드
    private String driverID = null;//기사아이디
    private String shortCut = null;//기사 짧은 명칭
    private int groupcallSeq = -1;//그룹번호
    private String phoneNumber = null;//연결시 버튼 표출 연락처

    public String getDriverCode(){
        return driverCode;
    }
    public String getDriverID(){ return driverID; }
    public String getShortCut(){
        return shortCut;
    }
    public int getGroupcallSeq() {
        return groupcallSeq;
    }
    public String getPhoneNumber(){ return phoneNumber; }
}
