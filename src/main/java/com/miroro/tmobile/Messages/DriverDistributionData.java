/*
 * One area row of driver distribution: area code and name, driver counts kept as strings, a sort
 * order, and a condition flag with its display color.
 */
package com.miroro.tmobile.Messages;

public class DriverDistributionData {
    private String dongCode = null;
    private String dongName = null;
    /**
     * The counts are Strings, so arithmetic on them needs a null check and parsing first.
     */
    private String driverReady = null;          // 대기 기사 수
    private String driverAllocation = null;     // 최대 대기기사수
    private String driverComming = null;        // 배차 접근 기사 수
    private int sortSeq = -1;
    /**
     * 0 lies outside the flag values 1 to 3, so it means the flag was never filled.
     */
    private int conditionFlag = 0; // 1: 정상, 2: 적정, 3: 미달
    private String conditionFlagColor = "";
    /**
     * Has no initializer, so it is false until written.
     */
    private boolean driverStateCountYN;

    public DriverDistributionData() {
    }

    public String getDongCode() {
        return dongCode;
    }

    public String getDongName() {
        return dongName;
    }

    public String getDriverReady() {
        return driverReady;
    }

    public String getDriverAllocation() {
        return driverAllocation;
    }

    public String getDriverComming() {
        return driverComming;
    }

    public int getSortSeq() {
        return sortSeq;
    }

    public int getConditionFlag() {
        return conditionFlag;
    }

    public String getConditionFlagColor() {
        return conditionFlagColor;
    }

    public boolean isDriverStateCountYN() {
        return driverStateCountYN;
    }
}
