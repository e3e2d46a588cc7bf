package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnerio.islamhouse.quran.model.PageCoordinate;

import java.util.List;
import java.util.Map;

/**
 * A page image with the boxes of the highlighted ayah drawn over it. Coordinates are in image
 * pixels and are mapped to the view through the image matrix, so the layout must use a
 * matrix scale type (fitCenter).
 */
public class HighlightingImageView extends ImageView {
    private Map<String, List<PageCoordinate>> coordinates;
    private Rect pageBounds;
    private String highlightKey;
    private boolean pageHighlighted;
    private boolean nightMode;
    private int nightModeTextBrightness = 255;
    private final Paint highlightPaint = new Paint();
    private final RectF box = new RectF();

    public HighlightingImageView(Context context) {
        super(context);
        init();
    }

    public HighlightingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(0x4000A5E0);
    }

    public void setCoordinateData(Map<String, List<PageCoordinate>> coordinates) {
        this.coordinates = coordinates;
        invalidate();
    }

    public void setPageBounds(Rect pageBounds) {
        this.pageBounds = pageBounds;
    }

    public void highlightAyah(int sura, int ayah) {
        highlightKey = sura + ":" + ayah;
        invalidate();
    }

    /**
     * Marks the text area of the page (its bounds) as highlighted, or clears that mark.
     */
    public void highlightPage(int page, boolean highlight) {
        pageHighlighted = highlight && pageBounds != null;
        invalidate();
    }

    public void clearHighlight() {
        highlightKey = null;
        pageHighlighted = false;
        invalidate();
    }

    /**
     * The box around every part of the highlighted ayah, in view pixels; null when nothing is
     * highlighted or its coordinates are not loaded.
     */
    public PageCoordinate getYBoundsForCurrentHighlight() {
        List<PageCoordinate> parts = highlightKey == null || coordinates == null ? null
                : coordinates.get(highlightKey);
        if (parts == null || parts.isEmpty()) {
            return null;
        }
        RectF all = null;
        for (PageCoordinate c : parts) {
            mapToView(c.getMinX(), c.getMinY(), c.getMaxX(), c.getMaxY());
            if (all == null) {
                all = new RectF(box);
            } else {
                all.union(box);
            }
        }
        PageCoordinate first = parts.get(0);
        return new PageCoordinate(first.getLine(), first.getPosition(), (int) all.left,
                (int) all.top, (int) all.right, (int) all.bottom);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        applyColorFilter();
    }

    public void setNightModeTextBrightness(int brightness) {
        nightModeTextBrightness = brightness;
        applyColorFilter();
    }

    /**
     * Night mode inverts the page: dark text turns to the given brightness on black.
     */
    private void applyColorFilter() {
        if (!nightMode) {
            clearColorFilter();
            return;
        }
        float scale = -nightModeTextBrightness / 255f;
        setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                scale, 0, 0, 0, nightModeTextBrightness,
                0, scale, 0, 0, nightModeTextBrightness,
                0, 0, scale, 0, nightModeTextBrightness,
                0, 0, 0, 1, 0})));
    }

    private void mapToView(float left, float top, float right, float bottom) {
        box.set(left, top, right, bottom);
        getImageMatrix().mapRect(box);
        box.offset(getPaddingLeft(), getPaddingTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        if (pageHighlighted) {
            mapToView(pageBounds.left, pageBounds.top, pageBounds.right, pageBounds.bottom);
            canvas.drawRect(box, highlightPaint);
        }
        List<PageCoordinate> parts = highlightKey == null || coordinates == null ? null
                : coordinates.get(highlightKey);
        if (parts != null) {
            for (PageCoordinate c : parts) {
                mapToView(c.getMinX(), c.getMinY(), c.getMaxX(), c.getMaxY());
                canvas.drawRect(box, highlightPaint);
            }
        }
    }
}
