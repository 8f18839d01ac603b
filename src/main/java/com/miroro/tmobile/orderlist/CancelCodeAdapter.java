/*
 * Renders cancel-code entries as list rows and tracks one selected position. A caller passes a
 * tapped position to setItemSelect, which stores it and triggers a redraw, so getView restyles
 * every visible row. Rows are recycled, so getView resets every text, visibility, color and
 * typeface on each call instead of only the ones that changed. Codes starting with "D" get a
 * penalty label when selected and their own background when not selected.
 */
package com.miroro.tmobile.orderlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.tmobile.Messages.CancelCodeData;
import com.miroro.tmobile.R;

import java.util.ArrayList;

public class CancelCodeAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list object itself, so later changes to that list show up
     * here once the list redraws.
     */
    ArrayList<CancelCodeData> mList;
    /**
     * -1 matches no position because positions start at 0, so no row is highlighted until
     * setItemSelect is called.
     */
    int mSelectIndex = -1;
    public CancelCodeAdapter(ArrayList<CancelCodeData> list){
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CancelCodeData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    public void setItemSelect(int position) {
        mSelectIndex = position;
        // Redrawing is how the previously selected row loses its highlight, because getView
        // compares each position with the new index again.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();

        // A recycled convertView keeps whatever styling its last row had, which is why every
        // branch below sets all labels and colors.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_cancel_code, viewGroup, false);
        }
        LinearLayout linearBody = (LinearLayout)convertView.findViewById(R.id.llBody);
        TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
        TextView txtSelected = (TextView)convertView.findViewById(R.id.txtSelected);
        TextView txtAlert = (TextView)convertView.findViewById(R.id.txtPenaltyAlert);

        txtTitle.setText(mList.get(i).getCancelText());
        // For example, with mSelectIndex 2, row 2 with a code such as "D01" shows the selected
        // label and the penalty alert, row 2 with any other code shows only the label, and every
        // other row clears both.
        if(mSelectIndex == i) {
            if(mList.get(i).getCancelCode().startsWith("D")){
                txtSelected.setText("(선택됨)");

                txtAlert.setVisibility(View.VISIBLE);
                txtAlert.setText("페널티");
            }else{
                txtSelected.setText("(선택됨)");
                txtAlert.setVisibility(View.GONE);
                txtAlert.setText("");
            }
        }else{
            txtSelected.setText("");
            txtAlert.setVisibility(View.GONE);
            txtAlert.setText("");
        }

        Resources res = convertView.getResources();
        // Selected rows get the same colors and bold text whatever the code, and unselected rows
        // use white normal text. Only the unselected background depends on the code: "D" codes use
        // subscription_btn_background and all others are transparent.
        if(mList.get(i).getCancelCode().startsWith("D")){
            if(mSelectIndex == i){
                linearBody.setBackgroundColor(res.getColor(R.color.cancel_selected_background));
                txtTitle.setTextColor(res.getColor(R.color.color_black));
                txtSelected.setTextColor(res.getColor(R.color.color_black));
                txtTitle.setTypeface(null, Typeface.BOLD);
                txtSelected.setTypeface(null, Typeface.BOLD);
            }else{
                linearBody.setBackgroundColor(res.getColor(R.color.subscription_btn_background));
                txtTitle.setTextColor(res.getColor(R.color.color_white));
                txtSelected.setTextColor(res.getColor(R.color.color_white));
                txtTitle.setTypeface(null, Typeface.NORMAL);
                txtSelected.setTypeface(null, Typeface.NORMAL);
            }
        }else {
            if (mSelectIndex == i) {
                linearBody.setBackgroundColor(res.getColor(R.color.cancel_selected_background));
                txtTitle.setTextColor(res.getColor(R.color.color_black));
                txtSelected.setTextColor(res.getColor(R.color.color_black));
                txtTitle.setTypeface(null, Typeface.BOLD);
                txtSelected.setTypeface(null, Typeface.BOLD);
            } else {
                linearBody.setBackgroundColor(res.getColor(R.color.color_transparent));
                txtTitle.setTextColor(res.getColor(R.color.color_white));
                txtSelected.setTextColor(res.getColor(R.color.color_white));
                txtTitle.setTypeface(null, Typeface.NORMAL);
                txtSelected.setTypeface(null, Typeface.NORMAL);
            }
        }
        return convertView;
    }
}
