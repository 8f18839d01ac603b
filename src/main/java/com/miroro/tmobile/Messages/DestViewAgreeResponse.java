/*
 * Reply to the destination view agreement request, holding only a success flag and its message.
 */
package com.miroro.tmobile.Messages;

public class DestViewAgreeResponse {
    private int type = CommonMessageField.Type.DEST_VIEW_AGREE_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    /**
     * -1 and null stay until something writes the private fields directly, because the class has
     * no setters.
     */
    private int successYN = -1;
    private String successYNMessage = null;


    public DestViewAgreeResponse() {
        super();
    }


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }
}
