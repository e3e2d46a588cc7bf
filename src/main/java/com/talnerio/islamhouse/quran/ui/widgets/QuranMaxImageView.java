package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that learns the largest bitmap height its canvas can draw the first time it is
 * drawn.
 */
public class QuranMaxImageView extends ImageView {
    private int maxBitmapHeight = -1;

    public QuranMaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maxBitmapHeight == -1) {
            maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        super.onDraw(canvas);
    }

    /**
     * -1 until the view has been drawn once.
     */
    public int getMaxBitmapHeight() {
        return maxBitmapHeight;
    }
}
