/*
 * Keeps the Activity this list fragment was attached to, stored before super.onAttach so it is set
 * throughout attachment; a non-Activity context fails the cast.
 */
package com.miroro.tmobile.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.ListFragment;

/**
 * 목록 탭이 상속하는 프래그먼트. 붙어있던 액티비티를 분리된 뒤에도 돌려준다.
 */
public class BaseListFragment extends ListFragment {

    private Activity mAttachActivity;

    @Override
    public void onAttach(Context context) {
        mAttachActivity = (Activity) context;
        super.onAttach(context);
    }

    public Activity getAttachActivity() {
        return mAttachActivity;
    }
}
