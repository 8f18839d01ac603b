/*
 * TextView that takes its text size from the TMobile application object's mFontSize, but skips
 * that in layout editor preview.
 */
package com.miroro.tmobile.orderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miroro.tmobile.TMobile;

public class OrderListTextView extends TextView {
    public OrderListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TMobile globalContext = (TMobile) context.getApplicationContext();
            setTextSize(globalContext.mFontSize);
        }
    }
}
