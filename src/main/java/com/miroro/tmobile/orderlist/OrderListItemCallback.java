/*
 * DiffUtil item callback used by both order list adapters. It matches rows by order sheet SEQ and
 * treats contents as equal only when every field either adapter binds is unchanged.
 */
package com.miroro.tmobile.orderlist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.miroro.tmobile.Messages.PublicOrderSheetData;

import java.util.Objects;

/**
 * Rows match by order sheet SEQ. Contents are equal only when coordinates (compared exactly),
 * charge, the new-order flag and every field the rows show match.
 */
public class OrderListItemCallback extends DiffUtil.ItemCallback<PublicOrderSheetData> {
    @Override
    public boolean areItemsTheSame(@NonNull PublicOrderSheetData oldItem, @NonNull PublicOrderSheetData newItem) {
        // Matching on SEQ alone lets DiffUtil treat an order whose details changed as the same row
        // updated in place, not as a removal and an insertion.
        return oldItem.getOrderSheetSEQ() == newItem.getOrderSheetSEQ();
    }

    @Override
    public boolean areContentsTheSame(@NonNull PublicOrderSheetData oldItem, @NonNull PublicOrderSheetData newItem) {
        // A false result makes the adapter rebind the row; because the doubles use ==, a NaN
        // coordinate never equals itself, so such a row is rebound on every diff.
        return (oldItem.getOrderSheetSEQ() == newItem.getOrderSheetSEQ()) &&
                (oldItem.getStartLatitude() == newItem.getStartLatitude()) &&
                (oldItem.getStartLongitude() == newItem.getStartLongitude()) &&
                (oldItem.getEndLatitude() == newItem.getEndLatitude()) &&
                (oldItem.getEndLongitude() == newItem.getEndLongitude()) &&
                (oldItem.getCharge() == newItem.getCharge()) &&
                (oldItem.isNewOrder() == newItem.isNewOrder()) &&
                Objects.equals(oldItem.getDistance(), newItem.getDistance()) &&
                Objects.equals(oldItem.getStartPOIName(), newItem.getStartPOIName()) &&
                Objects.equals(oldItem.getChargeText(), newItem.getChargeText()) &&
                Objects.equals(oldItem.getStartInfo(), newItem.getStartInfo()) &&
                Objects.equals(oldItem.getEndInfo(), newItem.getEndInfo()) &&
                Objects.equals(oldItem.getPenaltyInfo(), newItem.getPenaltyInfo()) &&
                Objects.equals(oldItem.getCallHeaderinfo(), newItem.getCallHeaderinfo()) &&
                Objects.equals(oldItem.getCallPropertyInfo(), newItem.getCallPropertyInfo()) &&
                Objects.equals(oldItem.getCallType(), newItem.getCallType()) &&
                (oldItem.getCompanyType() == newItem.getCompanyType()) &&
                Objects.equals(oldItem.getCompanyTypeTextColor(), newItem.getCompanyTypeTextColor());
    }
}
