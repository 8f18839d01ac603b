/*
 * Backs the notice expandable list with the caller's notice list and its detail map keyed by
 * notice code. Each group is one NoticeData, drawn as a type header, a title and an open/closed
 * arrow. Each group has exactly one child, which shows the cached detail once it has a
 * non-negative notice code and shows a spinner until then. The owning activity mutates both
 * collections and calls notifyDataSetChanged, so the adapter reads them without keeping copies.
 */
package com.miroro.tmobile.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miroro.tmobile.Messages.DetailsNoticeResponse;
import com.miroro.tmobile.Messages.NoticeData;
import com.miroro.tmobile.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class NoticeDataAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Set to -1 here and not reassigned in this class, so getChildView's comparison is true for
	 * every valid group position.
	 */
	private int selectedGroupPosition = -1;
	private ArrayList<NoticeData> mNoticeDatas;
	private Hashtable<Long, DetailsNoticeResponse> mDetailNoticeMap;

	public NoticeDataAdapter(Context context,
			ArrayList<NoticeData> noticeDatas,
			Hashtable<Long, DetailsNoticeResponse> detailNoticeMap) {
		mContext = context;
		mNoticeDatas = noticeDatas;
		mDetailNoticeMap = detailNoticeMap;
	}

	@Override
	public int getGroupCount() {
		return mNoticeDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// each notice has a single child row showing its details
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mNoticeDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child row reads the same NoticeData as its group, because each notice has only one
		// detail row.
		return mNoticeDatas.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Returns the notice code, so the expand listener can use the id directly as the key into
		// the detail map.
		return mNoticeDatas.get(groupPosition).getCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable because a list response can replace every notice.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View item_view = convertView;

		// Inflates only when there is no recycled view to reuse; the text and icon are reset on
		// every call, so a reused row never keeps values from another notice.
		if (item_view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item_view = inflater.inflate(R.layout.item_group_list_notice, null);
		}

		TextView item_header = (TextView) item_view
				.findViewById(R.id.txt_notice_header);
		item_header.setText(mNoticeDatas.get(groupPosition).getType());

		TextView item_title = (TextView) item_view
				.findViewById(R.id.txt_notice_title);
		item_title.setText(mNoticeDatas.get(groupPosition).getTitle());

		ImageView expandState = (ImageView) item_view
				.findViewById(R.id.img_notice_more);

		if (isExpanded)
			expandState.setImageResource(R.drawable.notice_more_after);
		else
			expandState.setImageResource(R.drawable.notice_more_before);

		return item_view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View item_view = convertView;

		// Since selectedGroupPosition stays at -1, this branch inflates a fresh child layout for
		// every valid group position, even when convertView is not null.
		if ((item_view == null) || groupPosition != selectedGroupPosition) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item_view = inflater.inflate(R.layout.item_child_list_notice, null);
		}

		ProgressBar progressBar = (ProgressBar) item_view
				.findViewById(R.id.progress_notice_child);

		// The empty check keeps get(groupPosition) from running against a list that has just been
		// cleared.
		if (!mNoticeDatas.isEmpty()) {
			Long code = mNoticeDatas.get(groupPosition).getCode();
			// Looked up by the same code the activity seeded, so the entry is either the blank
			// placeholder or the server's reply.
			DetailsNoticeResponse response = mDetailNoticeMap.get(code);

			// A non-negative notice code marks a filled reply; anything else leaves the row
			// showing only the spinner.
			if (response.getNoticeCode() >= 0) {
				TextView item_title = (TextView) item_view
						.findViewById(R.id.txt_notice_title);
				item_title.setText(mNoticeDatas.get(groupPosition).getTitle());

				TextView item_writer = (TextView) item_view
						.findViewById(R.id.txt_notice_writer);
				item_writer.setText(response.getWriter());

				TextView item_writeDateTime = (TextView) item_view
						.findViewById(R.id.txt_notice_datetime);

				item_writeDateTime.setText(transDateStringFormat(response
						.getWriteDateTime()));

				TextView item_content = (TextView) item_view
						.findViewById(R.id.txt_notice_message);

				// A delete flag of 1 replaces the content with a fixed deleted-notice message; any
				// other value shows the body.
				if (response.getDeleteYN() == 1) {
					item_content.setText("삭제된 글입니다.");
				} else {
					item_content.setText(response.getContent());
				}

				progressBar.setVisibility(View.INVISIBLE);

			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		return item_view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only display details, so taps on them are not handled.
		return false;
	}

	/**
	 * Each offset counts the characters inserted before it: after '-' at 4, the two month digits
	 * sit at 5 and 6, so the next '-' goes at 7. The day digits end at 9, so the space goes at 10;
	 * the same reasoning puts the colons at 13 and 16. Input shorter than 12 characters throws
	 * StringIndexOutOfBoundsException, and null throws NullPointerException in the constructor.
	 */
	private String transDateStringFormat(String writeDateTime) {
		// 20140605070103 -> 2014-06-05 07:01:03 과 같은 포맷 설정

		StringBuffer stringBuffer = new StringBuffer(writeDateTime);

		stringBuffer.insert(4, '-');
		stringBuffer.insert(7, '-');
		stringBuffer.insert(10, ' ');
		stringBuffer.insert(13, ':');
		stringBuffer.insert(16, ':');

		return stringBuffer.toString();
	}
}
