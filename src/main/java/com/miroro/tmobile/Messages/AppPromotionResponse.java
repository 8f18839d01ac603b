/*
 * Reply with type APP_PROMOTION_RESPONSE from WORKING_SERVER that holds a success flag and
 * message, the SMS sharing fields (shareSMS, receivePhoneNumber, smsMessage) and a list of
 * promotion SMS entries. It reuses AllocationSMS for those entries, and getAppPromotionSMSList
 * flattens them to message strings, so callers never handle the entry objects.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class AppPromotionResponse {
    private int type = CommonMessageField.Type.APP_PROMOTION_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private int successYN = -1;
    private String successYNMessage = null;

    private int shareSMS = -1;
    private String receivePhoneNumber = null;
    private String smsMessage = null;

    /**
     * Stays null unless supplied; callers only see the copied strings, never this list.
     */
    private ArrayList<AllocationSMS> appPromotionSMSList = null;

    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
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

    /**
     * Same copy as in AllocationConfirmResponse: order kept, seq dropped. A reply without the list
     * gives an empty list.
     */
    public ArrayList<String> getAppPromotionSMSList() {
        ArrayList<String> retval = new ArrayList<>();

        if (appPromotionSMSList != null)
        for(AllocationSMS elem : appPromotionSMSList) {
            retval.add(elem.getMessage());
        }

        return retval;
    }
}
