/*
 * Reply that wraps the list of DriverDistributionData rows.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class DriverDistributionResponse {
    private int type = CommonMessageField.Type.DRIVER_DISTRIBUTION_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private ArrayList<DriverDistributionData> driverDistributionList = null;

    public DriverDistributionResponse() {
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored list, or null when nothing was written, so callers check for null before
     * iterating.
     */
    public ArrayList<DriverDistributionData> getDriverDistributionList() {
        return driverDistributionList;
    }
}
