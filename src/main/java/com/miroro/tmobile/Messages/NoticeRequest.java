/*
 * Builds a notice-list query for one driver, fixed at construction with a category and a page
 * number, and offers no getters.
 */
package com.miroro.tmobile.Messages;

public class NoticeRequest
{
    private int type = CommonMessageField.Type.NOTICE_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String driverCode;
    private int category; // 0 : 군집, 1 : 가입자
    private int page; // 1부터 시작

    public NoticeRequest(String szDriverCode, int nCategory, int nPage)
    {
        category = nCategory;
        driverCode = szDriverCode;
        page = nPage;
    }
}
