/*
 * Reply to a charge rate change, holding a boolean result and its message.
 */
package com.miroro.tmobile.Messages;

public class ChargeRateResponse {
    private int type = CommonMessageField.Type.CHARGE_RATE_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;

    private boolean resultYN;
    private String resultMessage;

    /**
     * Starts as a failed result with an empty message rather than null, so getResultMessage
     * returns null only if a null is written in later.
     */
    public ChargeRateResponse() {
        resultYN = false;
        resultMessage = "";
    }

    public boolean isResultYN() {
        return resultYN;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
