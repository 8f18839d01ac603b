package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * 주변 콜 응답 프로토콜
 */

public class PublicOrderSheetListResponse
{
    private int type = CommonMessageField.Type.PUBLIC_ORDER_SHEET_LIST_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;                 // 1001:단말, 2002:서버
    /**
     * -1 stays when no wait time was assigned, so a negative value means there is no wait.
     */
    private int nextTurnWaitMilliseconds = -1;  //오퍼 콜에 대한 선착순 지원 받기 우선권 개념에서 사용자 배정 업무를 요구하고 자동 배정 받기 위한 대기 시간입니다.
    private ArrayList<PublicOrderSheetData> publicOrderSheetList;      // 정렬 순

    public int getType()
    {
        return type;
    }

    /**
     * Null when no list was assigned.
     */
    public ArrayList<PublicOrderSheetData> getPublicOrderSheetList()
    {
        return publicOrderSheetList;
    }

    public int getNextTurnWaitMilliseconds()
    {
        return nextTurnWaitMilliseconds;
    }
}
