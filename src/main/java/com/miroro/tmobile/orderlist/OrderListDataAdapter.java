/*
 * RecyclerView list adapter for order sheets that diffs each submitted list with
 * OrderListItemCallback and uses the order sheet SEQ as a stable id. Each holder is created with
 * the app-wide font size, and bind fills in distance, departure and charge and picks colors. A
 * departure name starting with "R" gets the routing palette; otherwise the new-order flag, call
 * type and company type choose the background and text colors. Row taps are forwarded to the
 * listener with the holder's current adapter position.
 */
package com.miroro.tmobile.orderlist;

import android.content.res.Resources;
import android.graphics.Color;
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
import com.miroro.tmobile.TMobile;

import java.text.DecimalFormat;

public class OrderListDataAdapter extends ListAdapter<PublicOrderSheetData, OrderListDataAdapter.OrderListViewHolder> {
    /**
     * Must be set before any row is clicked, since the click handler calls it with no null check.
     */
    private OnOrderListItemClickListener mItemClickListener;
    private TMobile globalContext;

    public OrderListDataAdapter(TMobile _globalContext) {
        super(new OrderListItemCallback());
        globalContext = _globalContext;
        // Stable ids come from getItemId, which uses the same SEQ the diff callback matches on, so
        // SEQs must be unique within a list.
        setHasStableIds(true);
    }

    public void setItemClickListener(OnOrderListItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public OrderListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_orderlist, parent, false);
        // Font size is read when a holder is created, so a later change to mFontSize only affects
        // newly created holders.
        return new OrderListViewHolder(view, globalContext.mFontSize);
    }

    @Override
    public void onBindViewHolder(@NonNull final OrderListViewHolder holder, int position) {
        final PublicOrderSheetData item = getItem(position);
        holder.bind(item);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because rows can move after binding;
                // NO_POSITION means the holder no longer maps to an item, so the click is dropped.
                int itemPosition = holder.getAdapterPosition();
                if (itemPosition != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(item, itemPosition);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The SEQ becomes the stable id that RecyclerView uses to keep views attached to the same
        // order across updates.
        return getItem(position).getOrderSheetSEQ();
    }

    public static class OrderListViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout layout;
        CardView cardView;
        TextView tvDistance;
        TextView tvDeparture;
        TextView tvCharge;

        public OrderListViewHolder(@NonNull View _view, float fontSize) {
            super(_view);

            view = _view;

            layout = view.findViewById(R.id.layout_item_orderlist);
            cardView = view.findViewById(R.id.card_view_item_orderlist);
            tvDistance = view.findViewById(R.id.txt_orderlist_distance);
            tvDeparture = view.findViewById(R.id.txt_orderlist_departure);
            tvCharge = view.findViewById(R.id.txt_orderlist_charge);

            // All three texts take the same size; colors are set per bind instead, since they
            // depend on the item.
            tvDistance.setTextSize(fontSize);
            tvDeparture.setTextSize(fontSize);
            tvCharge.setTextSize(fontSize);
        }

        private void bind(PublicOrderSheetData item) {
            // The distance string must be a whole number, since a non-numeric value throws
            // NumberFormatException; for example "12345" is shown as "12,345".
            long distance = Long.parseLong(item.getDistance());
            tvDistance.setText(new DecimalFormat("#,##0").format(distance));
            tvDeparture.setText(item.getStartPOIName());

            String chargeText = item.getChargeText();
            // An empty charge text is shown as "0" so the field is never blank.
            if (!chargeText.isEmpty()) {
                tvCharge.setText(chargeText);
            } else {
                tvCharge.setText("0");
            }

            String startPOIName = item.getStartPOIName();
            // Only the first character of the departure name decides between the routing palette
            // and the others.
            String firstLetter = startPOIName.substring(0, 1);

            Resources resources = view.getResources();
            // Routing rows use fixed colors, ignoring the new-order flag, call type and company
            // type.
            if (firstLetter.equals("R")) {
                layout.setBackgroundColor(resources.getColor(R.color.orderlist_routing_background));
                tvDistance.setTextColor(resources.getColor(R.color.orderlist_distance));
                tvDeparture.setTextColor(resources.getColor(R.color.orderlist_departure));
                tvCharge.setTextColor(resources.getColor(R.color.orderlist_charge));
            } else {
                // New orders use the accent palette; call type "300" picks the quick background
                // variant in both palettes.
                if (item.isNewOrder()) {
                    if (item.getCallType().equals("300")) {
                        layout.setBackgroundColor(resources.getColor(R.color.orderlist_accent_quick_background));
                    } else {
                        layout.setBackgroundColor(resources.getColor(R.color.orderlist_accent_background));
                    }

                    tvDistance.setTextColor(resources.getColor(R.color.orderlist_accent_distance));

                    // companyType 0 uses the palette's departure color; a positive value uses the
                    // item's own color string, which must be a format Color.parseColor accepts,
                    // such as "#FF0000", or it throws IllegalArgumentException.
                    if (item.getCompanyType() == 0) {
                        tvDeparture.setTextColor(resources.getColor(R.color.orderlist_accent_departure));
                    } else if (item.getCompanyType() > 0) {
                        tvDeparture.setTextColor(Color.parseColor(item.getCompanyTypeTextColor()));
                    }

                    tvCharge.setTextColor(resources.getColor(R.color.orderlist_accent_charge));
                } else {
                    if (item.getCallType().equals("300")) {
                        layout.setBackgroundColor(resources.getColor(R.color.orderlist_quick_background));
                    } else {
                        layout.setBackgroundColor(resources.getColor(R.color.orderlist_background));
                    }

                    tvDistance.setTextColor(resources.getColor(R.color.orderlist_distance));

                    if (item.getCompanyType() == 0) {
                        tvDeparture.setTextColor(resources.getColor(R.color.orderlist_departure));
                    } else if (item.getCompanyType() > 0) {
                        tvDeparture.setTextColor(Color.parseColor(item.getCompanyTypeTextColor()));
                    }

                    tvCharge.setTextColor(resources.getColor(R.color.orderlist_charge));
                }
            }
        }
    }
}
