package com.miroro.tmobile.Messages;

/**
 * 경쟁사 앱 확인 요청 프로토콜
 */
public class RivalAppReportRequest
{
    private int type = CommonMessageField.Type.RIVAL_APP_REPORT_REQUEST;
    private int who = CommonMessageField.Who.WORKER;               // 1001:단말, 2002:서버
    private String driverCode;            // 로지식별 기사 ID
    private int isInstallLogi;            // 1: 설치됨 (경쟁사만 설치됨) / 2: 미설치 (경쟁사,로지 모두 미설치)
    private String appList;

    /**
     * isInstallLogi takes 1 or 2 as described on the field. The app list travels as one string.
     */
    public RivalAppReportRequest(String driverCode , int isInstallLogi , String appList)
    {
        this.driverCode = driverCode;
        this.isInstallLogi = isInstallLogi;
        this.appList = appList;
    }
}
