/*
 * Holds the scan entries in a list that starts empty, not null, and the getter returns that same
 * list rather than a copy.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class DriverScanResponse {

    private ArrayList<DriverScanData> DriverScanList = new ArrayList<DriverScanData>();

    public ArrayList<DriverScanData> getDriverScanList(){
        return DriverScanList;
    }

}
