/*
 * Reply to the virtual account history request. successYN stays -1, and the message and list stay
 * null, for any field the JSON omits.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * 가상계좌 내역 응답 프로토콜
 */
public class VirtualAccountHistoryResponse {
    private int type = CommonMessageField.Type.VIRTUAL_ACCOUNT_HISTORY_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;                 // 0:실패, 1:성공
    private String successYNMessage = null;
    /**
     * Stays null until assigned.
     */
    private ArrayList<VirtualAccountData> driverVirtualAccountList = null;

    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    /**
     * Returns the list itself, or null, so check it before iterating.
     */
    public ArrayList<VirtualAccountData> getDriverVirtualAccountList() {
        return driverVirtualAccountList;
    }
}
