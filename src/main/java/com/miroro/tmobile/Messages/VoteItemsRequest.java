/*
 * Asks for the vote choices and carries the driver code, tagged with its message type and worker
 * sender.
 */
package com.miroro.tmobile.Messages;

public class VoteItemsRequest {
    private int type = CommonMessageField.Type.VOTE_ITEMS_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;


    public VoteItemsRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}
