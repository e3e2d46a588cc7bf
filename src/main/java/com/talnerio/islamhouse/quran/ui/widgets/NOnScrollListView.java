/*
 * A ListView that, when measured, reports the full height of all its rows and then fixes its
 * layout height to that value.
 */
package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NOnScrollListView extends ListView {
    public NOnScrollListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public NOnScrollListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NOnScrollListView(final Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so the list shows all its rows without scrolling
        int heightSpec;

        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, so the size must fit in the remaining 30.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
        // Writing the measured height into the layout params makes later layout passes use the
        // full content height instead of the declared one.
        getLayoutParams().height = getMeasuredHeight();
    }
}
