/*
 * Builds the home-location setting request: the driver code and a radius, with type and who fixed
 * by the initializers.
 */
package com.miroro.tmobile.Messages;

public class HomeLocationSettingRequest {
    private int type = CommonMessageField.Type.HOME_LOCATION_SETTING_REQUEST ;
    private int who = CommonMessageField.Who.WORKER;
    private String driverCode ;
    private int radius;

    public HomeLocationSettingRequest(String driverCode, int radius){
        this.driverCode = driverCode;
        this.radius = radius;
    }
}
