package com.miroro.tmobile.orderlist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.miroro.tmobile.Messages.PublicOrderSheetData;

/**
 * Rows match by order sheet SEQ. Contents are equal only when coordinates (compared exactly),
 * charge and the new-order flag match; changes to other fields do not trigger a rebind.
 */
public class OrderListItemCallback extends DiffUtil.ItemCallback<PublicOrderSheetData> {
    @Override
    public boolean areItemsTheSame(@NonNull PublicOrderSheetData oldItem, @NonNull PublicOrderSheetData newItem) {
        return oldItem.getOrderSheetSEQ() == newItem.getOrderSheetSEQ();
    }

    @Override
    public boolean areContentsTheSame(@NonNull PublicOrderSheetData oldItem, @NonNull PublicOrderSheetData newItem) {
        return (oldItem.getOrderSheetSEQ() == newItem.getOrderSheetSEQ()) &&
                (oldItem.getStartLatitude() == newItem.getStartLatitude()) &&
                (oldItem.getStartLongitude() == newItem.getStartLongitude()) &&
                (oldItem.getEndLatitude() == newItem.getEndLatitude()) &&
                (oldItem.getEndLongitude() == newItem.getEndLongitude()) &&
                (oldItem.getCharge() == newItem.getCharge()) &&
                (oldItem.isNewOrder() == newItem.isNewOrder());
    }
}
