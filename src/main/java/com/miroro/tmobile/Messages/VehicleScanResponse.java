/*
 * Wraps the scanned vehicle list, which starts empty rather than null when no list is set.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class VehicleScanResponse {

    private ArrayList<VehicleScanData> VehicleScanList = new ArrayList<VehicleScanData>();

    public ArrayList<VehicleScanData> getVehicleScanList(){
        return VehicleScanList;
    }

}
