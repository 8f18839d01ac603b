/*
 * Turns each MileageData into a row of the item_list_mileage layout for the mileage list, reusing
 * recycled row views. Every field is turned into text by string concatenation, and the row's text
 * colour depends on the in/out flag.
 */
package com.miroro.tmobile.aboutme;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miroro.tmobile.Messages.MileageData;
import com.miroro.tmobile.R;

import java.util.List;

public class MileageDataAdapter extends ArrayAdapter<MileageData> {
    private Context mContext;
    private LayoutInflater mInflater;

    public MileageDataAdapter(Context context, int textViewResourceId, List<MileageData> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows always come from item_list_mileage. The layout id given to the constructor is only
        // passed on to ArrayAdapter, and this override replaces its getView. Inflating with a null
        // parent means the layout params on the XML root are not applied.
        if(convertView == null)
            convertView = mInflater.inflate(R.layout.item_list_mileage, null);

        MileageData mileageData = getItem(position);
        // When the item is null, a recycled view keeps showing the previous row's values.
        if(mileageData != null){

            TextView tvDatetime = (TextView)convertView.findViewById(R.id.tvDatetime);
            TextView tvInoutText = (TextView)convertView.findViewById(R.id.tvInoutText);
            TextView tvAccount = (TextView)convertView.findViewById(R.id.tvAccount);
            TextView tvTotalMileage = (TextView)convertView.findViewById(R.id.tvTotalMileage);
            TextView tvMileage = (TextView)convertView.findViewById(R.id.tvMileage);
            TextView tvMemo = (TextView)convertView.findViewById(R.id.tvMemo);

            // Adding to "" turns any value into text, so a null shows as "null".
            tvDatetime.setText("" + mileageData.getDateTime());

            // Any non-zero in/out flag shows green, and zero uses the account_deposit_font colour.
            // Both branches set a colour because row views are recycled.
            if(mileageData.getInout() != 0)
                tvInoutText.setTextColor(Color.GREEN);
            else
                tvInoutText.setTextColor(mContext.getResources().getColor(R.color.account_deposit_font));

            tvInoutText.setText("" + mileageData.getInoutText());
            tvAccount.setText("" + mileageData.getAccount());
            tvMileage.setText("" + mileageData.getMileage());
            tvTotalMileage.setText("" + mileageData.getTotalMileage());
            tvMemo.setText("메모 : " + mileageData.getMemo());
        }
        return convertView;
    }
}
