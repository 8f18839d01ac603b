/*
 * Reply naming the current order by work date and sequence number, together with a success flag
 * and message.
 */
package com.miroro.tmobile.Messages;

/**
 * There is no explicit constructor, so the implicit no-argument one applies and -1 and null stay
 * in place until the fields are written.
 */
public class CurrentOrderInfoResponse {
    private int type = CommonMessageField.Type.CURRENT_ORDER_INFO_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    private int orderSheetSEQ = -1;
    private String orderSheetWorkDate = null;

    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public int getOrderSheetSEQ() {
        return orderSheetSEQ;
    }

    public String getOrderSheetWorkDate() {
        return orderSheetWorkDate;
    }
}
