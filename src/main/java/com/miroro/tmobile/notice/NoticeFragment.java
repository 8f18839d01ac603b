/*
 * Lists five fixed notice menu entries and opens the matching notice screen when one is tapped.
 * The tapped position is mapped directly to an activity class. The two vehicle-information screens
 * also get a CATEGORY_INDEX extra. Every launch disables the transition animation.
 */
package com.miroro.tmobile.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.PopupNoticeActivity;
import com.miroro.tmobile.R;
import com.miroro.tmobile.base.BaseListFragment;

public class NoticeFragment extends BaseListFragment {

	private Activity mainActivity;

	/**
	 * The order of these labels must match the case numbers in onListItemClick, because the tapped
	 * position is the only link between a label and its screen.
	 */
	private String[] mNotices = { "기사공지 (팝업공지)", "전체공지사항",
			"소속공지사항", "합류차량 운행정보", "수도권 합류차량 운행정보" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This static call replaces the default uncaught exception handler for the whole process
		// every time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getAttachActivity()));
		View v = inflater.inflate(R.layout.fragment_notices, container, false);

		setListAdapter(new ArrayAdapter<String>(getAttachActivity(),
				R.layout.notice_list_item, mNotices));
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = null;
		// Uses the list position, not the row id, to choose the screen; a position with no case
		// leaves intent null.
		switch (position) {
		case 0: {
			intent = new Intent(mainActivity, PopupNoticeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
			break;
		case 1: {
			intent = new Intent(mainActivity, TotalNoticeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
			break;
		case 2: {
			intent = new Intent(mainActivity, MemberNoticeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
			break;
		case 3: {
			intent = new Intent(mainActivity,
					CombinedVehicleInfoNoticeActivity.class);
			// Supplies the category number the launched activity is expected to read from the
			// intent.
			intent.putExtra("CATEGORY_INDEX", 109);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
			break;
		case 4: {
			intent = new Intent(mainActivity, VehicleInfoNoticeActivity.class);
			intent.putExtra("CATEGORY_INDEX", 110);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
			break;
		}

		// Starts nothing when no case matched.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
