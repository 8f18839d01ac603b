/*
 * Holds the details of one notice: writer, write time, content and a delete flag.
 */
package com.miroro.tmobile.Messages;

public class DetailsNoticeResponse {
    /**
     * Unlike the other response classes, type and who start at -1 rather than at response and
     * sender constants, so they stay -1 unless the incoming data sets them.
     */
    private int type = -1;
    private int who = -1;
    private long noticeCode = -1;
    private String writer = null;
    private String writeDateTime = null;
    private String content = null;
    private int deleteYN = -1;


    public DetailsNoticeResponse() {
        super();
    }


    public int getType() {
        return type;
    }

    public long getNoticeCode() {
        return noticeCode;
    }

    public String getWriter() {
        return writer;
    }

    public String getWriteDateTime() {
        return writeDateTime;
    }

    public String getContent() {
        return content;
    }

    public int getDeleteYN() {
        return deleteYN;
    }
}
