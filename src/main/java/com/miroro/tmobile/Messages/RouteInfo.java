package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * 경로 안내 정보 구조체
 */
public class RouteInfo
{
    /**
     * Unlike the other strings, these three POI names start as null, not empty. Compare them with
     * null as well as with "".
     */
    private String RouteAfterNextPoiName;                       // 다 다음 경유지 (없으면 어플에서 ""와 비교 필요)
    private String RouteNextPoiName;                            // 다음 경유지 (없으면 어플에서 ""와 비교 필요)
    private String RoutePoiName;                                // 현재 경유지
    /**
     * Empty by default. The allowed arrow codes are only the ones listed.
     */
    private String PathInfo = "";                               // X1, X2: 화살표 경로, ^^, ^>, >^, <<.....그외 NULL 리턴

    /**
     * The flags are off by default, so a route part stays unused unless it is explicitly switched
     * on.
     */
    private boolean RouteUseYN = false;                         // 경로 사용 여부
    /**
     * Flags, names and lists come in three numbered slots. Nothing in this class links a flag to
     * its list, so keep the same number when reading them together.
     */
    private boolean RouteUseYN1 = false;                        // 목적지 1번째 사용 여부
    private boolean RouteUseYN2 = false;                        // 목적지 2번째 사용 여부
    private boolean RouteUseYN3 = false;                        // 목적지 3번째 사용 여부
    private boolean RouteTimeYN1 = false;                       // 도착 예정 시간 1번째 사용
    private boolean RouteTimeYN2 = false;                       // 도착 예정 시간 2번째 사용
    private boolean RouteTimeYN3 = false;                       // 도착 예정 시간 3번째 사용
    private String RouteCruiseName1 = "";                       // 배차 목적지 이름 1
    private String RouteCruiseName2 = "";                       // 배차 목적지 이름 2
    private String RouteCruiseName3 = "";                       // 배차 목적지 이름 3
    private String RouteBackName1 = "";                         // 귀로 목적지 이름 1
    private String RouteBackName2 = "";                         // 귀로 목적지 이름 2
    private String RouteBackName3 = "";                         // 귀로 목적지 이름 3

    /**
     * All six lists start empty, not null. An unused slot reads as an empty list, so callers can
     * iterate it without a null check.
     */
    private ArrayList<RouteData> ListRouteCruise1 = new ArrayList<RouteData>();          // 배차 목적지까지의 Route 정보 1
    private ArrayList<RouteData> ListRouteCruise2 = new ArrayList<RouteData>();          // 배차 목적지까지의 Route 정보 2
    private ArrayList<RouteData> ListRouteCruise3 = new ArrayList<RouteData>();          // 배차 목적지까지의 Route 정보 3
    private ArrayList<RouteData> ListRouteBack1 = new ArrayList<RouteData>();           // 귀로 목적지 까지의 Route 정보 1
    private ArrayList<RouteData> ListRouteBack2 = new ArrayList<RouteData>();           // 귀로 목적지 까지의 Route 정보 2
    private ArrayList<RouteData> ListRouteBack3 = new ArrayList<RouteData>();           // 귀로 목적지 까지의 Route 정보 3

    private String Note = "";

    /**
     * Returns null when no value was assigned, since this field has no default.
     */
    public String getRoutePoiName()
    {
        return RoutePoiName;
    }

    public String getRouteNextPoiName()
    {
        return RouteNextPoiName;
    }

    public String getRouteAfterNextPoiName()
    {
        return RouteAfterNextPoiName;
    }

    public String getPathInfo()
    {
        return PathInfo;
    }

    public boolean isRouteUseYN()
    {
        return RouteUseYN;
    }

    public boolean isRouteUseYN1()
    {
        return RouteUseYN1;
    }

    public boolean isRouteUseYN2()
    {
        return RouteUseYN2;
    }

    public boolean isRouteUseYN3()
    {
        return RouteUseYN3;
    }

    public boolean isRouteTimeYN1()
    {
        return RouteTimeYN1;
    }

    public boolean isRouteTimeYN2()
    {
        return RouteTimeYN2;
    }

    public boolean isRouteTimeYN3()
    {
        return RouteTimeYN3;
    }

    public String getRouteCruiseName1()
    {
        return RouteCruiseName1;
    }

    public String getRouteCruiseName2()
    {
        return RouteCruiseName2;
    }

    public String getRouteCruiseName3()
    {
        return RouteCruiseName3;
    }

    public String getRouteBackName1()
    {
        return RouteBackName1;
    }

    public String getRouteBackName2()
    {
        return RouteBackName2;
    }

    public String getRouteBackName3()
    {
        return RouteBackName3;
    }

    /**
     * Returns the live list, not a copy. Sorting or removing through it changes this object, so
     * copy it first when that is not wanted.
     */
    public ArrayList<RouteData> getListRouteCruise1()
    {
        return ListRouteCruise1;
    }

    public ArrayList<RouteData> getListRouteCruise2()
    {
        return ListRouteCruise2;
    }

    public ArrayList<RouteData> getListRouteCruise3()
    {
        return ListRouteCruise3;
    }

    public ArrayList<RouteData> getListRouteBack1()
    {
        return ListRouteBack1;
    }

    public ArrayList<RouteData> getListRouteBack2()
    {
        return ListRouteBack2;
    }

    public ArrayList<RouteData> getListRouteBack3()
    {
        return ListRouteBack3;
    }

    public String getNote()
    {
        return Note;
    }
}
