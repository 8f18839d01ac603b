/*
 * Loads the customer satisfaction web page for the current driver by appending mDriverCode to
 * mCustomerSatisfactionDomain.
 */
package com.miroro.tmobile.aboutme;

import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseWebActivity;

/**
 * 기사의 고객 만족도 웹 페이지
 */
public class CustomerSatisfactionActivity extends BaseWebActivity {

    @Override
    protected String getUrl(TMobile globalContext) {
        return globalContext.mCustomerSatisfactionDomain + globalContext.mDriverCode;
    }
}
