/*
 * Holds one notice's code, type, title and category, all set once by the constructor and only read
 * afterwards through getters.
 */
package com.miroro.tmobile.Messages;

public class NoticeData
{
    private long noticeCode;
    private String type;
    private String title;
    private String category;

    public NoticeData(long code, String type, String title, String category)
    {
        this.noticeCode = code;
        this.type = type;
        this.title = title;
        this.category = category;
    }

    /**
     * Returns noticeCode, which the constructor receives as its code parameter.
     */
    public long getCode()
    {
        return this.noticeCode;
    }

    public String getType()
    {
        return this.type;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getCategory()
    {
        return this.category;
    }

}
