package com.miroro.tmobile.Messages;

public class TimeChargeResponse
{
    private int type = CommonMessageField.Type.TIME_CHARGE_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;
    private int timeChargeType = -1;            // 할증요금 구분
    /**
     * Empty, not null, by default; the completion dialog calls equals on it.
     */
    private String receiptInfo = "";            // 영수증 정보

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

    public int getTimeChargeType()
    {
        return timeChargeType;
    }

    public String getReceiptInfo()
    {
        return receiptInfo;
    }
}
