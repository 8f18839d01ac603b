/*
 * Holds a yes/no result flag and its message, read through two getters; no method here sets them.
 */
package com.miroro.tmobile.Messages;

public class BasicMessage {
    boolean ResultYN;
    String ResultMessage;

    public BasicMessage(){}

    public boolean isResultYN() {
        return ResultYN;
    }

    public String getResultMessage() {
        return ResultMessage;
    }
}
