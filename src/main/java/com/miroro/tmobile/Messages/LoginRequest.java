/*
 * Builds the login request from the driver code, device model, OS version, app type, version code
 * and push token. The constructor sets each of these in turn, and type and who are fixed by the
 * initializers.
 */
package com.miroro.tmobile.Messages;

public class LoginRequest {
    private int type = CommonMessageField.Type.LOGIN_REQUEST;//타입
    private int who = CommonMessageField.Who.WORKER;//주체코드
    private String driverCode;//기사코드
    private String modelName;//모델명
    private String osVersion;//버전정보
    private int appType;//앱타입
    private int versionCode;//버전코드
    /**
     * Stored exactly as passed, with no check for null or empty.
     */
    private String fcmToken;//푸쉬토큰

    public LoginRequest(String driverCode, String modelName,
                        String osVersion, int appType, int versionCode,
                        String fcmToken) {
        this.driverCode = driverCode;
        this.modelName = modelName;
        this.osVersion = osVersion;
        this.appType = appType;
        this.versionCode = versionCode;
        this.fcmToken = fcmToken;
    }
}
