/*
 * Pairs a category name with the notice list passed in. The list reference is stored and returned
 * as is, so changes made through either side are shared.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class NoticeCategory
{
    private String name;
    private ArrayList<NoticeData> notices;

    public NoticeCategory(String name, ArrayList<NoticeData> notices)
    {
        this.name = name;
        this.notices = notices;
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<NoticeData> getNotices()
    {
        return notices;
    }

}
