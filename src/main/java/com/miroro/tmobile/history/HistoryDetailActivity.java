/*
 * Supplies BaseWebActivity with its page address: the app-wide history-detail domain with the
 * current driver code appended.
 */
package com.miroro.tmobile.history;

import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseWebActivity;

/**
 * 기사의 수행내역 상세 웹 페이지
 */
public class HistoryDetailActivity extends BaseWebActivity {

    @Override
    protected String getUrl(TMobile globalContext) {
        return globalContext.mHistoryDetailDomain + globalContext.mDriverCode;
    }
}
