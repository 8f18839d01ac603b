/*
 * Reply with type ALLOCATION_CONFIRM_RESPONSE from WORKING_SERVER that holds a success flag and
 * message, an auto-dial delay, SMS sharing details, the allocation method and a list of SMS
 * entries. Numeric fields default to -1 and strings to null, so those values mean nothing was
 * supplied. getAllocationSMSList turns the AllocationSMS entries into plain message strings.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class AllocationConfirmResponse {
    private int type = CommonMessageField.Type.ALLOCATION_CONFIRM_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private int successYN = -1;
    private String successYNMessage = null;
    private int autoDialMilliseconds = -1;

    private int shareSMS = -1;
    private String receivePhoneNumber = null;
    private String smsMessage = null;

    private int allocationMethod = -1;

    /**
     * Kept as AllocationSMS objects; callers only see copied strings through getAllocationSMSList,
     * which never returns null even while this field is null.
     */
    private ArrayList<AllocationSMS> allocationSMSList = null;


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public int getAutoDialMilliseconds() {
        return autoDialMilliseconds;
    }

    public int getShareSMS() {
        return shareSMS;
    }

    public String getReceivePhoneNumber() {
        return receivePhoneNumber;
    }

    public String getSmsMessage() {
        return smsMessage;
    }

    public int getAllocationMethod() {
        return allocationMethod;
    }

    /**
     * Copies only each entry's message text, keeping list order and dropping seq.
     * A reply without allocationSMSList, like an empty list, gives an empty result.
     */
    public ArrayList<String> getAllocationSMSList() {
        ArrayList<String> retval = new ArrayList<>();

        if (allocationSMSList != null)
        for(AllocationSMS elem : allocationSMSList) {
            retval.add(elem.getMessage());
        }

        return retval;
    }
}
