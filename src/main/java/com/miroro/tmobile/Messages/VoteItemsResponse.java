/*
 * Reply listing vote choices under a title. successYN stays -1, and the strings and voteItems stay
 * null when absent, so check the list before building the choices.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class VoteItemsResponse {
    private int type = CommonMessageField.Type.VOTE_ITEMS_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;
    private String voteTitle = null;//투표 제목
    /**
     * Null until set.
     */
    private ArrayList<VoteItemData> voteItems = null;//투표 항목


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public String getVoteTitle() {
        return voteTitle;
    }

    public ArrayList<VoteItemData> getVoteItems() {
        return voteItems;
    }
}
