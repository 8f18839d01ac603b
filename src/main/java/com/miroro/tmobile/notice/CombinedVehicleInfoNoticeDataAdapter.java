/*
 * Binds the category list given by its owner to an ExpandableListView: each group is a category
 * labelled with its notice count, and each child is a notice row whose detail area starts hidden.
 * Child clicks are passed to one listener together with the row view and its arrow image, so
 * fetching and showing details stays with the listener. The list is held by reference, so the
 * owner refills it and calls notifyDataSetChanged.
 */
package com.miroro.tmobile.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.tmobile.Messages.NoticeCategory;
import com.miroro.tmobile.Messages.NoticeData;
import com.miroro.tmobile.R;

import java.util.ArrayList;

public class CombinedVehicleInfoNoticeDataAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<NoticeCategory> mNoticeCategories;

    /**
     * Stores the caller's list itself, not a copy, so the caller's changes appear after
     * notifyDataSetChanged.
     */
    public CombinedVehicleInfoNoticeDataAdapter(Context context, ArrayList<NoticeCategory> noticeCategories) {
        this.mContext = context;
        this.mNoticeCategories = noticeCategories;
    }

    private OnChildItemClickListener mChildItemClickListener;

    // 인터페이스
    public interface OnChildItemClickListener {
        /**
         * Receives the clicked row, its positions, its arrow image, whose tag carries the open or
         * closed state, and the title to show in the detail area.
         */
        public void onChildItemClick(View v, int groupPosition, int childPosition, ImageView imageView, String noticeTitle);
    }

    // 이벤트 핸들러
    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        mChildItemClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mNoticeCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) { //그룹 포지션
        return mNoticeCategories.get(groupPosition).getNotices().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mNoticeCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mNoticeCategories.get(groupPosition).getNotices().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids; since hasStableIds is false, the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String categoryName = ((NoticeCategory) getGroup(groupPosition)).getName();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_category_notice, null);
        }

        TextView notice_list_category = (TextView) convertView.findViewById(R.id.txt_notice_category);
        // A category with three notices shows as "name (3)".
        notice_list_category.setText(categoryName + " (" + String.valueOf(getChildrenCount(groupPosition)) + ")");

        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_notice_more);

        if (isExpanded) {
            imageView.setImageResource(R.drawable.notice_more_after);
        } else {
            imageView.setImageResource(R.drawable.notice_more_before);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_category_list_notice, null);
        }
        ProgressBar detailProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_detail_notice_child);

        // A group with no notices returns the inflated or recycled view without filling it.
        if (mNoticeCategories.get(groupPosition).getNotices().isEmpty())
            return convertView;

        NoticeData noticeData = mNoticeCategories.get(groupPosition).getNotices().get(childPosition);
        final String noticeTitle = noticeData.getTitle();

        TextView txtType = (TextView) convertView.findViewById(R.id.txt_notice_header);
        txtType.setText(noticeData.getType());

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_notice_title);
        txtTitle.setText(noticeTitle);

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.img_notice_more);
        imageView.setTag("닫힘");
        imageView.setImageResource(R.drawable.notice_more_before);

        RelativeLayout detailLayout = (RelativeLayout) convertView.findViewById(R.id.layout_detail_notice_list);
        detailLayout.setVisibility(View.GONE);

        // A fresh listener is set on each bind with this row's positions, replacing the one left
        // on a recycled view, so a click reports the notice currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener, clicks on notice rows do nothing.
                if (mChildItemClickListener != null)
                    mChildItemClickListener.onChildItemClick(v, groupPosition, childPosition, imageView, noticeTitle);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
