/*
 * Holds the server's reply to a cancel request: success flag and message, driver condition, SMS
 * sharing fields and a list of AllocationSMS entries. Only getters exist, and getAllocationSMSList
 * flattens the entries into their message strings instead of exposing the stored list.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

// 취소 응답 프로토콜

public class OrderCancelResponse
{
    private int type = CommonMessageField.Type.ORDER_CANCEL_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;                     // 1001:단말, 2002:서버
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;
    private String driverCondition = null;
    /**
     * driverCondition and stateFlag start as null while shareSMS starts at 0, so a reply lacking
     * them yields those values.
     */
    private int shareSMS;
    private String receivePhoneNumber;
    private String smsMessage;
    private String stateFlag = null;

    private ArrayList<AllocationSMS> allocationSMSList;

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

    public String getDriverCondition()
    {
        return driverCondition;
    }

    public int getShareSMS()
    {
        return shareSMS;
    }

    public String getReceivePhoneNumber()
    {
        return receivePhoneNumber;
    }

    public String getSmsMessage()
    {
        return smsMessage;
    }

    public String getStateFlag()
    {
        return stateFlag;
    }

    /**
     * Returns a new list holding only each entry's message text, in stored order.
     * A reply without allocationSMSList gives an empty list.
     */
    public ArrayList<String> getAllocationSMSList()
    {
        ArrayList<String> retArray = new ArrayList<String>();

        if (allocationSMSList != null)
        for (AllocationSMS el : allocationSMSList) {
            // Whatever getMessage returns is added as is, so each stored entry gives one output
            // element; for example, three entries give three strings.
            retArray.add(el.getMessage());
        }

        return retArray;
    }
}
