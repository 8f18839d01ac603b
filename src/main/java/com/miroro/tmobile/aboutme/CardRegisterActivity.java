/*
 * Loads the card registration web page for the current driver by appending mDriverCode to
 * mCardRegisterDomain.
 */
package com.miroro.tmobile.aboutme;

import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseWebActivity;

/**
 * 기사의 카드 등록 웹 페이지
 */
public class CardRegisterActivity extends BaseWebActivity {

    @Override
    protected String getUrl(TMobile globalContext) {
        return globalContext.mCardRegisterDomain + globalContext.mDriverCode;
    }
}
