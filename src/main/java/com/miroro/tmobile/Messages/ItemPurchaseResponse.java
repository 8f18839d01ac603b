/*
 * Carries the reply to an item purchase: a type code, a successYN result that starts at -1 and its
 * message.
 */
package com.miroro.tmobile.Messages;

public class ItemPurchaseResponse {
    private int type = 5412;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;

    public int getType(){
        return type;
    }
    public int getSuccessYN(){
        return successYN;
    }
    public String getSuccessYNMessage(){
        return successYNMessage;
    }
}
