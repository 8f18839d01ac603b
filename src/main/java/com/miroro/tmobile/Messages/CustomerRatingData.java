/*
 * A code and its text for one customer rating; both can be read but not set from this class.
 */
package com.miroro.tmobile.Messages;

public class CustomerRatingData {
    private String code = null;
    private String text = null;

    public CustomerRatingData() {
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
