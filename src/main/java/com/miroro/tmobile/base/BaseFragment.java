package com.miroro.tmobile.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * 메인 화면의 탭들이 상속하는 프래그먼트. 붙어있던 액티비티를 분리된 뒤에도 돌려준다.
 */
public class BaseFragment extends Fragment {

    private Activity mAttachActivity;

    @Override
    public void onAttach(Context context) {
        // 하위 클래스의 onAttach(Activity)가 getAttachActivity()를 쓰므로 super 호출 전에 저장
        mAttachActivity = (Activity) context;
        super.onAttach(context);
    }

    public Activity getAttachActivity() {
        return mAttachActivity;
    }
}
