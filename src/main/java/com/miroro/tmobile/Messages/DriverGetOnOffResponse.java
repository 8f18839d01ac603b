/*
 * A result flag and message plus two int codes, a get on/off type and a sound type; the fields are
 * package-private and no method here sets them.
 */
package com.miroro.tmobile.Messages;

public class DriverGetOnOffResponse {
    boolean ResultYN;
    String ResultMessage;
    int GetOnOffType;
    int SoundType;

    public DriverGetOnOffResponse(){}

    public boolean isResultYN() {
        return ResultYN;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public int getGetOnOffType() {
        return GetOnOffType;
    }

    public int getSoundType() {
        return SoundType;
    }
}
