/*
 * A ListView for nesting in a scroll container: unless setEnabledScroll(true) is called, it lays
 * out every row at full height.
 */
package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    private boolean mEnabledScroll = false;

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mEnabledScroll) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 以足够大的AT_MOST高度测量，使所有行都能显示出来
            int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, mExpandSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Move events are consumed whatever the flag, so dragging never scrolls the list itself;
        // other touches still reach the superclass.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setEnabledScroll(boolean enabled) {
        mEnabledScroll = enabled;
    }
}
