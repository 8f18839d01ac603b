/*
 * A mutable pair of a cancel code and its display text; both start as null and change only through
 * the setters.
 */
package com.miroro.tmobile.Messages;

public class CancelCodeData {
    private String cancelCode = null;
    private String cancelText = null;

    public CancelCodeData() {

    }

    public String getCancelCode() {
        return cancelCode;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelCode(String cancelCode) {
        this.cancelCode = cancelCode;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }
}
