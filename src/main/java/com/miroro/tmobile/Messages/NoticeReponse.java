/*
 * Holds a notice-list reply: its type, sender, category and NoticeData list, exposed through
 * getters with no way to set them.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class NoticeReponse
{
    private int type = CommonMessageField.Type.NOTICE_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    /**
     * -1 marks a reply whose category was never filled.
     */
    private int category = -1;

    private ArrayList<NoticeData> notices;

    public int getType()
    {
        return type;
    }

    public int getWho()
    {
        return who;
    }

    public int getCategory()
    {
        return category;
    }

    public ArrayList<NoticeData> getNotices()
    {
        return notices;
    }
}
