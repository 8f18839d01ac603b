package com.miroro.tmobile.base;

import android.preference.PreferenceActivity;

/**
 * 설정 화면이 상속하는 액티비티
 */
public class BaseSharedPrefActivity extends PreferenceActivity {
}
