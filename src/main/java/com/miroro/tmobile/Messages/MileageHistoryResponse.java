/*
 * Carries the server's reply to a mileage conversion history request: a success flag with its
 * message, conversion summary values and a list of MileageData entries. The class has no
 * constructor or setters, so every field keeps its initializer until it is filled from outside its
 * methods.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * 마일리지 전환내역 응답 프로토콜
 */
public class MileageHistoryResponse
{
    private int type = CommonMessageField.Type.MILEAGE_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;                     // 1001:단말, 2002:서버
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;

    private int listCount;                      // 한번에 전달되는 리스트 개수
    private int itemAccountCode;                // 전환 구분
    private int itemValue;                      // 전환 마일리지
    private String dialogMessage;               // 전환 메시지

    private ArrayList<MileageData> driverMileageLogList = null;


    public int getType()
    {
        return type;
    }

    public int getSuccessYN()
    {
        return successYN;
    }

    public String getSuccessYNMessage()
    {
        return successYNMessage;
    }

    public int getListCount()
    {
        return listCount;
    }

    public int getItemAccountCode()
    {
        return itemAccountCode;
    }

    public int getItemValue()
    {
        return itemValue;
    }

    public String getDialogMessage()
    {
        return dialogMessage;
    }

    /**
     * Returns the stored driverMileageLogList reference itself, which stays null when the reply
     * carried no list.
     */
    public ArrayList<MileageData> getDriverMileageList()
    {
        return driverMileageLogList;
    }
}
