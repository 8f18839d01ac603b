/*
 * Second list adapter for order sheets, with the same diff callback and SEQ-based stable ids as
 * the first. Each row shows start and end info, a penalty line only when one exists, header and
 * property info, distance in metres and charge in units of ten thousand. The new-order flag picks
 * the top and bottom band colors. Taps go to the listener with the holder's adapter position read
 * at click time.
 */
package com.miroro.tmobile.orderlist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.miroro.tmobile.Messages.PublicOrderSheetData;
import com.miroro.tmobile.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class OrderListDataAdapterV2 extends ListAdapter<PublicOrderSheetData, OrderListDataAdapterV2.OrderListViewHolder2> {
    /**
     * Package-private and called directly from the click handler, so it must be set before rows
     * are tapped.
     */
    OnOrderListItemClickListener mItemClickListener;

    private List<PublicOrderSheetData> mList;
    private DecimalFormat format;

    private LayoutInflater mInflater;

    public OrderListDataAdapterV2() {
        super(new OrderListItemCallback());
        setHasStableIds(true);
    }

    public void setItemClickListener(OnOrderListItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public OrderListViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_orderlist_v2, parent, false);
        return new OrderListViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderListViewHolder2 holder, final int position) {
        final PublicOrderSheetData item = getItem(position);
        holder.bind(item);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so it
                // reflects any moves since binding.
                mItemClickListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Uses the same SEQ as the diff callback's identity check, keeping stable ids and diff
        // matching in step.
        return getItem(position).getOrderSheetSEQ();
    }

    public static class OrderListViewHolder2 extends RecyclerView.ViewHolder {
        View view;
        CardView cardView;
        TextView txtStartDongInfo;
        TextView txtEndDongInfo;

        TextView txtCallHeaderInfo;
        TextView txtCallPropertyInfo;
        TextView txtDistance;
        TextView txtChargeInfo;
        TextView txtPenaltyInfo;

        LinearLayout llCallInfo;
        LinearLayout llProperty;

        public OrderListViewHolder2(@NonNull View _view) {
            super(_view);
            view = _view;
            cardView = view.findViewById(R.id.card_view_item_orderlist2);

            txtStartDongInfo = view.findViewById(R.id.txtStartDongInfo);
            txtEndDongInfo = view.findViewById(R.id.txtEndDongInfo);
            txtCallHeaderInfo = view.findViewById(R.id.txtCallHeaderInfo);
            txtCallPropertyInfo = view.findViewById(R.id.txtCallProperty);
            txtDistance = view.findViewById(R.id.txtDistance);
            txtChargeInfo = view.findViewById(R.id.txtChargeInfo);
            txtPenaltyInfo = view.findViewById(R.id.txtPenaltyInfo);
            llCallInfo = view.findViewById(R.id.llCallInfo);
            llProperty = view.findViewById(R.id.llProperty);
        }

        private void bind(PublicOrderSheetData item) {
            int charge = item.getCharge();

            // The distance string must parse as a whole number, or NumberFormatException is thrown
            // during bind.
            long distance = Long.parseLong(item.getDistance());

            txtStartDongInfo.setText(item.getStartInfo());
            // A TextView only scrolls as a marquee when it is selected, so selecting it lets long
            // start text scroll if the layout asks for marquee ellipsizing.
            txtStartDongInfo.setSelected(true);

            txtEndDongInfo.setText(item.getEndInfo());
            txtEndDongInfo.setSelected(true);

            // Visibility is set in both branches because holders are reused, and a row without a
            // penalty must not keep a previous row's visible penalty view.
            if (item.getPenaltyInfo().length() == 0) {
                txtPenaltyInfo.setVisibility(View.GONE);
            } else {
                txtPenaltyInfo.setVisibility(View.VISIBLE);
                txtPenaltyInfo.setText(item.getPenaltyInfo());
            }

            txtCallHeaderInfo.setText(item.getCallHeaderinfo());
            txtCallPropertyInfo.setText(item.getCallPropertyInfo());
            // For example a distance of "1500" is shown as "1,500m".
            txtDistance.setText(String.format("%sm", new DecimalFormat("#,##0").format(distance)));

            if (charge > 0) {
                // Charge is shown in units of ten thousand with one decimal; 25000 becomes "2.5k"
                // and 12345 becomes "1.2k", and zero or negative charges show nothing.
                txtChargeInfo.setText(String.format(Locale.KOREA, "%.1fk", charge / 10000f));
            } else {
                txtChargeInfo.setText("");
            }

            Resources resources = view.getResources();
            // Both bands are recolored on every bind, so a recycled holder never keeps the
            // previous row's state.
            if (item.isNewOrder()) {
                llCallInfo.setBackgroundColor(resources.getColor(R.color.orderlist_accent_top));
                llProperty.setBackgroundColor(resources.getColor(R.color.orderlist_accent_bottom));
            } else {
                llCallInfo.setBackgroundColor(resources.getColor(R.color.orderlist_normal_top));
                llProperty.setBackgroundColor(resources.getColor(R.color.orderlist_normal_bottom));
            }
        }
    }
}
