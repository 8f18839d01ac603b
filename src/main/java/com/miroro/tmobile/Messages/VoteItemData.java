package com.miroro.tmobile.Messages;

/**
 * One vote choice. The text defaults to empty because it goes straight into the dialog's item
 * array.
 */
public class VoteItemData {
    private String itemCode = null;//항목 코드
    private String itemText = "";//항목 텍스트

    public String getItemCode() {
        return itemCode;
    }

    public String getItemText() {
        return itemText;
    }
}
