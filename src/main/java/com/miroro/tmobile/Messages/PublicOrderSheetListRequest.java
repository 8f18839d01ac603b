package com.miroro.tmobile.Messages;

/**
 * 주변 콜 요청 프로토콜
 */
public class PublicOrderSheetListRequest
{
    private int type = CommonMessageField.Type.PUBLIC_ORDER_SHEET_LIST_REQUEST;
    private int who = CommonMessageField.Who.WORKER;             // 1001:단말, 2002:서버
    private String driverCode;          // 로지식별 기사 ID
    private int radius;                 // 리스트에 반영 할 기사 위치에서의 반경 거리입니다., 미터(m) 단위, 로지에서만 사용(기본값 40000)
    private int sort;                   // 리스트 정렬 기준(1:기사위치순(기본값), 2:출발지위치순, 3:OPEN-ID오름순)
    private double longitude;           // 기사 위치 Longitude
    private double latitude;            // 기사 위치 Latitude

    // 생성자
    public PublicOrderSheetListRequest(String szDriverCode , int pRadius , int pSort , double dLong , double dLat)
    {
        driverCode = szDriverCode;
        radius = pRadius;
        sort = pSort;
        longitude = dLong;
        latitude = dLat;
    }
}
