/*
 * Loads the employment insurance web page for the current driver by appending mDriverCode to
 * mEmploymentInsuranceDomain.
 */
package com.miroro.tmobile.aboutme;

import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseWebActivity;

/**
 * 기사의 고용보험 웹 페이지
 */
public class EmploymentInsuranceActivity extends BaseWebActivity {

    @Override
    protected String getUrl(TMobile globalContext) {
        return globalContext.mEmploymentInsuranceDomain + globalContext.mDriverCode;
    }
}
