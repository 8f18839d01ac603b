/*
 * Turns each VirtualAccountData into a history row showing its type, date, state, amount, optional
 * commission, remark and running total. Row views are reused, so every view property that changes
 * between rows is set in both branches. Amounts are formatted with thousands grouping, and the
 * type string decides the colour of the type and amount.
 */
package com.miroro.tmobile.aboutme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miroro.tmobile.Messages.VirtualAccountData;
import com.miroro.tmobile.R;

import java.util.List;

public class VirtualAccountDataAdapter extends ArrayAdapter<VirtualAccountData> {
    private Context mContext;
    private LayoutInflater mInflater;

    public VirtualAccountDataAdapter(Context context, int textViewResourceId, List<VirtualAccountData> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated with a null parent, so the layout params on the XML root are not
        // applied.
        if(convertView == null)
            convertView = mInflater.inflate(R.layout.item_list_virtual_account_history, null);

        VirtualAccountData virtualAccountData = getItem(position);
        if(virtualAccountData != null){
            TextView txtType = (TextView)convertView.findViewById(R.id.txt_account_type);
            TextView txtDate = (TextView)convertView.findViewById(R.id.txt_account_datetime);
            TextView txtState = (TextView)convertView.findViewById(R.id.txt_account_state);
            TextView txtAmount = (TextView)convertView.findViewById(R.id.txt_account_amount);
            TextView txtCommission = (TextView)convertView.findViewById(R.id.txt_account_commission);
            TextView txtRemark = (TextView)convertView.findViewById(R.id.txt_account_remark);
            TextView txtSum = (TextView)convertView.findViewById(R.id.txt_account_sum);

            // Only an exact match of the fixed type string gets the deposit colour. Any other type
            // gets the withdraw colour.
            if(virtualAccountData.getType().equals("입금")){
                txtType.setTextColor(mContext.getResources().getColor(R.color.account_deposit_font));
                txtAmount.setTextColor(mContext.getResources().getColor(R.color.account_deposit_font));
            }
            else{
                txtType.setTextColor(mContext.getResources().getColor(R.color.account_withdraw_font));
                txtAmount.setTextColor(mContext.getResources().getColor(R.color.account_withdraw_font));
            }

            txtType.setText(virtualAccountData.getType());
            txtDate.setText(virtualAccountData.getDateTime());
            // "%,d" adds the locale's grouping separator, so in a comma locale 1234567 becomes
            // "1,234,567". The getters must return integer types, or format throws.
            txtAmount.setText(String.format("%,d", virtualAccountData.getAmount()));
            // The commission line is shown only for values above zero, and zero or negative values
            // hide it. Visibility is set both ways because recycled rows keep their last state.
            if(virtualAccountData.getCommission() > 0){
                txtCommission.setVisibility(View.VISIBLE);
                txtCommission.setText(String.format("수수료 %,d", virtualAccountData.getCommission()));
            }else{
                txtCommission.setVisibility(View.GONE);
            }

            txtState.setText(virtualAccountData.getState());
            txtRemark.setText(virtualAccountData.getRemark());
            // The running total uses the same grouped format as the amount.
            txtSum.setText(String.format("%,d", virtualAccountData.getTotalAmount()));
        }
        return convertView;
    }
}
