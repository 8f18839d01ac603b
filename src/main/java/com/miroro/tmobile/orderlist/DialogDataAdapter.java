/*
 * Renders DialogData entries as list rows with a single selected position. setItemSelect stores
 * the position and redraws, and getView then gives the matching row a "(선택됨)" label, a highlight
 * background and bold black text. Every other row is reset to a transparent background with white
 * normal text.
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

import com.miroro.tmobile.Messages.DialogData;
import com.miroro.tmobile.R;

import java.util.ArrayList;

public class DialogDataAdapter extends BaseAdapter {
    ArrayList<DialogData> mList;
    /**
     * -1 matches no position, so nothing is highlighted until setItemSelect is called.
     */
    int mSelectIndex = -1;
    public DialogDataAdapter(ArrayList<DialogData> list){
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DialogData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    public void setItemSelect(int position) {
        mSelectIndex = position;
        // Redrawing lets the previously selected row go back to unselected styling.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();

        // Recycled rows keep their last styling, so both branches below must set the label,
        // background, colors and typefaces.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_dialog_data, viewGroup, false);
        }
        LinearLayout linearBody = (LinearLayout)convertView.findViewById(R.id.linear_layout_dialog_data);
        TextView txtTitle = (TextView)convertView.findViewById(R.id.text_view_dialog_data_title);
        TextView txtSelected = (TextView)convertView.findViewById(R.id.text_view_dialog_data_selected);

        txtTitle.setText(mList.get(i).getText());
        // For example, after setItemSelect(1), row 1 shows the label and highlight while rows 0
        // and 2 are cleared.
        if(mSelectIndex == i) {
            txtSelected.setText("(선택됨)");
        }else{
            txtSelected.setText("");
        }

        Resources res = convertView.getResources();
        if(mSelectIndex == i){
            linearBody.setBackgroundColor(res.getColor(R.color.cancel_selected_background));
            txtTitle.setTextColor(res.getColor(R.color.color_black));
            txtSelected.setTextColor(res.getColor(R.color.color_black));
            txtTitle.setTypeface(null, Typeface.BOLD);
            txtSelected.setTypeface(null, Typeface.BOLD);
        }else{
            linearBody.setBackgroundColor(res.getColor(R.color.color_transparent));
            txtTitle.setTextColor(res.getColor(R.color.color_white));
            txtSelected.setTextColor(res.getColor(R.color.color_white));
            txtTitle.setTypeface(null, Typeface.NORMAL);
            txtSelected.setTypeface(null, Typeface.NORMAL);
        }
        return convertView;
    }
}
