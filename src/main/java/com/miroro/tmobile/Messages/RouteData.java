package com.miroro.tmobile.Messages;

/**
 * 경로 안내 도로 정보 구조체
 */
public class RouteData
{
    private String Name = "";                   // 도로명 (예 : 서초중앙로, 서초대로, 서래로...)
    /**
     * Kept as text rather than a number, so values such as 1.5km arrive already formatted.
     * Defaults to "0" when unassigned.
     */
    private String Distance = "0";              // 1. 다음 가이드 텍스트로 부터 가이드 된 도로의 길이. 다음 안내까지 100M 남았을 때, 50M 간 중앙로 이면 50M -> 결과값 50
                                                // 2. 다다음 안내 아이템은 다음 가이드 포인트(교차 등)로 부터 안내된 도로의 길이를 내려줌. 100M 안내 후 250M 서초대로 이면 300M -> 결과값 300
                                                // 3. 다다다음 안내 아이템은 다다음 가이드 포인트로 부터 안내된 도로의 길이를 내려줌.100M 안내 후 250M 서초대로 이면 300M 후 1.2km 서래로 면 결과값 1.5km([TStellaDBHelper getTextNumer]반환)

    public String getName()
    {
        return Name;
    }

    public String getDistance()
    {
        return Distance;
    }
}
