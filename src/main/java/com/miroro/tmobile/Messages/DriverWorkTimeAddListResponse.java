/*
 * Carries the reply that lists the work-time-add options. It has a result code and message, a
 * title and the options as DialogData entries. There are no setters, so values change only when
 * the object is filled in from outside.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class DriverWorkTimeAddListResponse {
    private int type = CommonMessageField.Type.DRIVER_WORK_TIME_ADD_LIST_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = 0;
    private String successYNMessage = "";
    private String driverWorkTimeAddTitle;//타이틀
    /**
     * Starts null, so getDriverWorkTimeAddList returns null until a list is filled in.
     */
    private ArrayList<DialogData> driverWorkTimeAddList = null;//콤보

    public int getType(){ return type; }
    public int getSuccessYN() { return successYN; }
    public String getSuccessYNMessage() { return successYNMessage; }
    public String getDriverWorkTimeAddTitle(){ return driverWorkTimeAddTitle; }
    public ArrayList<DialogData> getDriverWorkTimeAddList(){ return driverWorkTimeAddList; }
}
