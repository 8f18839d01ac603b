package com.miroro.tmobile.Messages;

/**
 * Virtual account ledger row. type defaults to empty because callers compare it with equals;
 * the amounts default to -1 like MileageData.
 */
public class VirtualAccountData {
    private String type = "";//입금, 출금 텍스트
    private String dateTime = null;//날짜
    private int amount = -1;//입출금 금액
    private int commission = -1;//수수료
    private String state = null;//상태
    private String remark = null;//내용
    private int totalAmount = -1;//잔액

    public String getType(){
        return type;
    }
    public String getDateTime(){
        return dateTime;
    }
    public int getAmount(){return amount;}
    public int getCommission(){return commission;}
    public String getState(){return state;}
    public String getRemark(){return remark;}
    public int getTotalAmount(){return totalAmount;}
}
