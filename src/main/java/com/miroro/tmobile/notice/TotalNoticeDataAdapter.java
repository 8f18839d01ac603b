/*
 * Adapts a shared list of notices and a map of their bodies, keyed by notice code, into an
 * expandable list where each notice is one group with exactly one child. The group row shows the
 * notice's type and title, and an arrow image follows the expanded state. The child view shows the
 * stored body once its notice code is non-negative; until then it shows a progress bar. The owning
 * activity fills the list and map and calls notifyDataSetChanged.
 */
package com.miroro.tmobile.notice;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.tmobile.Messages.DetailsNoticeResponse;
import com.miroro.tmobile.Messages.NoticeData;
import com.miroro.tmobile.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 전체 공지사항 Adapter
 * 
 */
public class TotalNoticeDataAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<NoticeData> mNoticeDatas;
	private Hashtable<Long,DetailsNoticeResponse> mDetailNoticeMap;
	
	/**
	 * Starts at -1 and is never assigned in this class. getChildView compares it with the group
	 * position, and since that position is never -1, the compare always differs.
	 */
	private int selectedGroupPosition = -1;

	public TotalNoticeDataAdapter(Context c, ArrayList<NoticeData> notices, Hashtable<Long,DetailsNoticeResponse> detailnoticemap) {
		mContext = c;
		mNoticeDatas = notices;
		mDetailNoticeMap = detailnoticemap;
	}

	@Override
	public int getGroupCount() {
		return mNoticeDatas.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mNoticeDatas.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child maps to the same NoticeData as its group, because the body itself is looked up
		// in the map.
		return mNoticeDatas.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Returns the notice code, which the activity uses as the map key when a group expands.
		return mNoticeDatas.get(groupPosition).getCode();
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every notice has a single child row that holds its body.
		return 1;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_group_list_notice, null);
		}
		
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_notice_list);
		// Positions 0, 1 and 2 get the fixed blue colour; every later row gets the colour
		// resource.
		if(groupPosition <= 2) {
			// 상위 세 항목은 배경색을 다르게 표시
			layout.setBackgroundColor(Color.parseColor("#0066CC"));
		} else {
			layout.setBackgroundResource(R.color.notice_list_membercompany_background);
		}

		// HeaderText 표시
		TextView headerText = (TextView) view.findViewById(R.id.txt_notice_header);
		headerText.setText(mNoticeDatas.get(groupPosition).getType());
		
		// Title 표시
		TextView titleText = (TextView) view.findViewById(R.id.txt_notice_title);
		titleText.setText(mNoticeDatas.get(groupPosition).getTitle());
		
		// 확장 여부에 따라 이미지가 변경
		ImageView img = (ImageView)view.findViewById(R.id.img_notice_more);
		if(isExpanded) {
			img.setImageResource(R.drawable.notice_more_after);
		} else {
			img.setImageResource(R.drawable.notice_more_before);
		}
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		// A passed-in view is reused only when selectedGroupPosition equals the group. Because
		// that field stays -1, each call inflates a new child layout.
		if (view == null || ( selectedGroupPosition != groupPosition) ) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_child_list_notice, null);
		}

		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_notice_child);
		
		// Reads the map entry by the group's notice code. A code with no map entry would yield
		// null here.
		if(!mNoticeDatas.isEmpty()) {
			Long key = mNoticeDatas.get(groupPosition).getCode();
			
			DetailsNoticeResponse detailsnoticeResponse = mDetailNoticeMap.get(key);
			
			// A non-negative notice code marks an entry as a real body reply rather than a
			// placeholder. Otherwise only the progress bar is shown and the text fields keep their
			// layout values.
			if(detailsnoticeResponse.getNoticeCode() >= 0) {
				
				// Title 표시
				TextView titleText = (TextView) view.findViewById(R.id.txt_notice_title);
				titleText.setText(mNoticeDatas.get(groupPosition).getTitle());
				
				// 작성자 표시
				TextView writerText = (TextView) view.findViewById(R.id.txt_notice_writer);
				writerText.setText(detailsnoticeResponse.getWriter());
				
				// 작성일시 표시
				TextView writedatetimeText = (TextView) view.findViewById(R.id.txt_notice_datetime);
				writedatetimeText.setText(transDateStringFormat(detailsnoticeResponse.getWriteDateTime()));
				
				// 본문 표시
				TextView messageText = (TextView) view.findViewById(R.id.txt_notice_message);
				// A delete flag of 1 replaces the body text with a fixed "deleted post" message.
				if(detailsnoticeResponse.getDeleteYN() == 1) {
					messageText.setText("삭제된 글입니다.");
				} else {
					messageText.setText(detailsnoticeResponse.getContent());
				}
				
				// 프로그래스바 제거
				progress.setVisibility(View.INVISIBLE);
				
			} else {
				// 본문을 로딩 중인 경우
				progress.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

	/**
	 * Turns a digit string such as YYYYMMDDhhmmss into YYYY-MM-DD hh:mm:ss. Each offset already
	 * counts the separators inserted before it, so 4, 7, 10, 13 and 16 fall after the year, month,
	 * day, hour and minute. The input needs at least 12 characters, or the final insert at 16
	 * throws; null throws at the constructor.
	 */
	private String transDateStringFormat(String dateString) {
		
		StringBuffer strBuffer = new StringBuffer(dateString);
		strBuffer.insert(4, '-');
		strBuffer.insert(7, '-');
		strBuffer.insert(10, ' ');
		strBuffer.insert(13, ':');
		strBuffer.insert(16, ':');
		
		return strBuffer.toString();
	}

}
