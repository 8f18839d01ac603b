package com.miroro.tmobile.Messages;

/**
 * 선택배차 신청 정보 구조체
 */
public class SubscriptionData
{
    /**
     * Every field stays at its default, null or -1, when nothing is assigned, as there are no
     * setters.
     */
    private String subscriptionAppDate = null;        // 신청 날짜(YYYY-MM-dd HH:mm:ss), 그 외 문서에 있는 내용만 제공
    private String subscriptionCode = null;           // 구분 코드[0:내부 가입자 콜, 1:외부 가입자 콜(기관, 학교, 유치원 등등), 2:오전 등원(또는 등교) 콜, 3:오후 하원(또는 하교)콜]
    private String subscriptionText = null;           // 배차 이용 회수(호출이 20번 이상 되었을 때 "20회 이상" 이라고만 보내주면 됨, 디스플레이 사각 공간 제약)
    /**
     * -1 means no count was assigned.
     */
    private int subscriptionCount = -1;               // 신청 경과일(1이하 일때는 "4일 이하"를 서버에서 넘겨주고, 총200일 이상일 때는 "200일 이상"를 서버에서 넘겨주면 됨, 디스플레이 사각 공간 제약)

    public String getSubscriptionAppDate()
    {
        return subscriptionAppDate;
    }

    public String getSubscriptionCode()
    {
        return subscriptionCode;
    }

    public String getSubscriptionText()
    {
        return subscriptionText;
    }

    public int getSubscriptionCount()
    {
        return subscriptionCount;
    }
}
