package com.miroro.tmobile.Messages;

/**
 * Code and text of one dialog row. Both default to empty, since callers call equals on the code
 * and put the text into adapters.
 */
public class DialogData {
    private String code = "";//코드
    private String text = "";//표출 텍스트

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
