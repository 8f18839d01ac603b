/*
 * ArrayAdapter that fills one row per DriverDistributionData: area name, three driver counts, an
 * area background colour taken from the item's colour string, and whether the count block is
 * shown. A recycled row is reused when given, otherwise a new one is inflated.
 */
package com.miroro.tmobile.distribution;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.tmobile.Messages.DriverDistributionData;
import com.miroro.tmobile.R;

import java.util.List;

public class DriverDistributionDataAdapter extends ArrayAdapter<DriverDistributionData> {
	private LayoutInflater mInflater;

	public DriverDistributionDataAdapter(Context context, int resource,
			List<DriverDistributionData> objects) {
		super(context, resource, objects);
		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// With a null root, the inflated row's own root layout params are not applied against
			// the list.
			view = mInflater.inflate(R.layout.item_list_driverdistribution,
					null);
		}

		DriverDistributionData data = this.getItem(position);
		if (data != null) {
			LinearLayout layoutDongName = (LinearLayout) view.findViewById(R.id.layout_driver_distribution_area);
			TextView txtDongName = (TextView) view
					.findViewById(R.id.txt_driver_distribution_area);
			TextView txtWaitCount = (TextView) view
					.findViewById(R.id.txt_driver_distribution_wait);
			TextView txtDispatchCount = (TextView) view
					.findViewById(R.id.txt_driver_distribution_dispatch);
			TextView txtRunCount = (TextView) view
					.findViewById(R.id.txt_driver_distribution_run);
			LinearLayout layoutCountItem = (LinearLayout) view.findViewById(R.id.layout_driver_distribution_driver_state_count);
			
			txtDongName.setText(data.getDongName());
			txtWaitCount.setText(data.getDriverReady());
			txtDispatchCount.setText(data.getDriverAllocation());
			txtRunCount.setText(data.getDriverComming());
			
			// An empty colour string falls back to the app colour resource. Any other value goes
			// to Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
			if ( data.getConditionFlagColor().equals("") ) {
				layoutDongName.setBackgroundColor(view.getContext().getResources().getColor(R.color.current_address_background));
			}	
			else {
				layoutDongName.setBackgroundColor(Color.parseColor(data.getConditionFlagColor()));
			}			
			
			// Both branches set visibility because a recycled row may carry the previous item's
			// state.
			if ( data.isDriverStateCountYN() )
				layoutCountItem.setVisibility(View.VISIBLE);
			else 
				layoutCountItem.setVisibility(View.GONE);
		}
		return view;
	}
}
