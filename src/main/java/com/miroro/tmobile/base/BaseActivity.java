package com.miroro.tmobile.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 앱의 모든 화면이 상속하는 액티비티
 */
public class BaseActivity extends AppCompatActivity {
}
