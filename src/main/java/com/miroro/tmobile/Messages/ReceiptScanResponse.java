/*
 * Wraps the receipt scan reply list, which starts as an empty list, so the getter does not return
 * null by default.
 */
package com.miroro.tmobile.Messages;

import java.util.ArrayList;

/**
 * 영수증 찍기 응답 프로토콜
 */
public class ReceiptScanResponse
{
    private ArrayList<ReceiptScanData> ReceiptScanList = new ArrayList<ReceiptScanData>();      // 정렬 순

    public ArrayList<ReceiptScanData> getReceiptScanList()
    {
        return ReceiptScanList;
    }
}
