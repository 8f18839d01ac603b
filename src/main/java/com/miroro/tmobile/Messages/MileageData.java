/*
 * Describes one mileage ledger entry: an index, a date, whether it is a deposit or a withdrawal
 * with its text, the content, the amount, the balance and a memo. Numbers start at -1 and strings
 * at null until the entry is filled in.
 */
package com.miroro.tmobile.Messages;

public class MileageData {
    private int idx = -1;
    private String dateTime = null;//날짜
    private int inout = -1;//입금(0), 출금(1)
    private String inoutText = null;//입금, 출금 텍스트
    private String account = null;//내용
    private int mileage = -1;//입출금 금액
    /**
     * The balance is stored as its own value; this class does not add mileage to any earlier total
     * to produce it.
     */
    private int totalMileage = -1;//잔액
    private String memo = null;//내용

    public int getIdx(){
        return idx;
    }
    public String getDateTime(){
        return dateTime;
    }
    public int getInout(){
        return inout;
    }
    public String getInoutText(){
        return inoutText;
    }
    public String getAccount(){return account;}
    public int getMileage(){return mileage;}
    public int getTotalMileage(){return totalMileage;}
    public String getMemo(){return memo;}
}
