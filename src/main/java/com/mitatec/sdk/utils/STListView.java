/*
 * A ListView that always measures to its full content height, so it can sit inside another
 * scrolling list and show every row.
 */
package com.mitatec.sdk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 解决listView布局里面嵌套listview
 */

public class STListView extends ListView {


    private static Context mContext;

    public STListView(Context context) {
        super(context);
    }

    public STListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public STListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //用AT_MOST和极大的高度测量，让列表展开显示全部条目
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // Width passes through unchanged. The >> 2 keeps the height inside the size bits of a
        // MeasureSpec, because its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
