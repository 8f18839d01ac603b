/*
 * One SMS entry: a sequence number defaulting to 0, and its message text.
 */
package com.miroro.tmobile.Messages;

public class AllocationSMS {
    private int seq = 0;
    private String message = null;

    public int getSeq() {
        return seq;
    }

    public String getMessage() {
        return message;
    }
}
