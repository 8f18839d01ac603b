/*
 * Callback the order list adapters fire with a tapped row's item and position.
 */
package com.miroro.tmobile.orderlist;

import com.miroro.tmobile.Messages.PublicOrderSheetData;

interface OnOrderListItemClickListener {
    void onItemClick(PublicOrderSheetData item, int position);
}
