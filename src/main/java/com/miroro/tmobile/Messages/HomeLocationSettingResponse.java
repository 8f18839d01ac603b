/*
 * Carries the result of a home-location setting request: successYN starts at -1 and the message
 * starts null until they are filled in.
 */
package com.miroro.tmobile.Messages;

public class HomeLocationSettingResponse {
    private int type = CommonMessageField.Type.HOME_LOCATION_SETTING_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    private String successYNMessage = null;

    public int getType(){
        return type;
    }
    public int getSuccessYN(){ return successYN; }
    public String getSuccessYNMessage(){ return successYNMessage; }
}
