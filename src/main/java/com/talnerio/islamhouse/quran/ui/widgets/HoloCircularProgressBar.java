/*
 * Draws a circular progress ring: a background arc for the unfilled part, a progress arc running
 * clockwise from the top, an optional radial marker tick, and an optional round thumb at the end
 * of the progress arc that can carry an upright text label. The constructor reads styled
 * attributes through the public setters. It then derives the thumb and text sizes from the stroke
 * width and rebuilds every Paint. onMeasure sets the radius, circle bounds and gravity offsets
 * that onDraw relies on, and onDraw translates the canvas so the ring's center is the origin.
 * Progress, marker and colors are saved to a Bundle and restored under matching keys.
 */
package com.talnerio.islamhouse.quran.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.Styleables;

import java.util.Locale;

public class HoloCircularProgressBar extends View
{

    public HoloCircularProgressBar(final Context context)
    {
        this(context, null);
    }

    public HoloCircularProgressBar(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, R.attr.circularProgressBarStyle);
    }

    /**
     * Styled values fall back to circularProgressBarStyle, which the two-argument constructor
     * passes in. Hard-coded defaults apply after that, such as cyan progress and a 10-pixel
     * stroke.
     */
    public HoloCircularProgressBar(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.HoloCircularProgressBar, defStyle, 0);

        setProgressText(attributes.getString(R.styleable.HoloCircularProgressBar_progress_text));
        setProgressColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_color, Color.CYAN));
        setProgressTextColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_text_color, Color.DKGRAY));
        setProgressBackgroundColor(attributes.getColor(R.styleable.HoloCircularProgressBar_progress_background_color, Color.MAGENTA));
        setProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_progress, 0));
        // setMarkerProgress always turns the marker on, so setMarkerEnabled must run after it for
        // the marker_visible attribute to take effect.
        setMarkerProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0));
        setWheelSize((int) attributes.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 10.0f));
        setThumbEnabled(attributes.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true));
        setMarkerEnabled(attributes.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true));

        gravity = attributes.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);

        attributes.recycle();

        // The setters above already built paints with the initializer's 10-pixel width, so these
        // sizes are derived only after setWheelSize. For example, a 12-pixel stroke gives a
        // 24-pixel thumb and 18-pixel text.
        thumbSize = this.wheelSize * 2;
        textSize = this.wheelSize * 3 / 2;
        // Rebuilding every paint here applies the final stroke width and text size to each one.
        initBackgroundPaint();
        initMarkerPaint();
        initProgressPaint();
        initTextPaint();
        refresh();
        // This is cleared last so that setProgress calls made during construction skip invalidate.
        this.initializing = false;
    }

    @SuppressLint("NewApi")
    private void applyGravity(int horizontalPadding, int verticalPadding) {
        int gravity = this.gravity;

        // Before API 17 there is no layout direction, so START and END are left unresolved.
        if (Build.VERSION.SDK_INT >= 17)
        {
            int layoutDirection = getLayoutDirection();
            gravity = Gravity.getAbsoluteGravity(this.gravity, layoutDirection);
        }

        int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontalGravity == Gravity.LEFT)
        {
            alignX = 0;
        }
        else if (horizontalGravity == Gravity.RIGHT)
        {
            alignX = horizontalPadding;
        }
        else
        {
            alignX = horizontalPadding / 2;
        }

        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (verticalGravity == Gravity.TOP)
        {
            alignY = 0;
        }
        else if (verticalGravity == Gravity.BOTTOM)
        {
            alignY = verticalPadding;
        }
        else
        {
            alignY = verticalPadding / 2;
        }
    }

    private void initBackgroundPaint()
    {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(progressBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(wheelSize);

        invalidate();
    }

    private void initMarkerPaint() {
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(progressBackgroundColor);
        markerPaint.setStyle(Paint.Style.STROKE);
        // The marker line is half as thick as the ring, and integer division makes a 15-pixel
        // wheel give 7.
        markerPaint.setStrokeWidth(wheelSize / 2);

        invalidate();
    }

    private void initProgressPaint()
    {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(wheelSize);

        // The thumb shares the progress color, so setProgressColor recolors both the arc and the
        // thumb.
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(progressColor);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thumbPaint.setStrokeWidth(wheelSize);

        invalidate();
    }

    private void refresh()
    {
        invalidate();
    }

    private void initTextPaint()
    {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // setTextLocale needs API 17. Here it sets Arabic as the locale used for drawing the
        // label.
        if (Build.VERSION.SDK_INT > 17) textPaint.setTextLocale(new Locale("ar"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(progressTextColor);
        textPaint.setStyle(Paint.Style.FILL);
        invalidate();
    }


    /**
     * Converts the 0 to 1 progress fraction to degrees; for example, 0.25 gives 90.
     */
    private float getCurrentRotation()
    {
        return progress * 360;
    }

    private float getMarkerRotation()
    {
        return markerProgress * 360;
    }

    private void setWheelSize(final int wheelSize)
    {
        this.wheelSize = wheelSize;
    }

    public boolean isThumbEnabled()
    {
        return thumbEnabled;
    }

    public float getMarkerProgress()
    {
        return markerProgress;
    }

    public float getProgress()
    {
        return progress;
    }

    public int getProgressColor()
    {
        return progressColor;
    }

    public int getProgressTextColor()
    {
        return progressTextColor;
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {

        // Moves the origin to the ring's center, so circleBounds and the thumb coordinates are all
        // relative to it.
        canvas.translate(offsetX, offsetY);
        final float currentRotation = getCurrentRotation();
        if (!complete)
            canvas.drawArc(circleBounds, 270, -(360 - currentRotation), false, backgroundPaint);
        // When complete, the whole ring is drawn in the progress color and the background arc
        // above is skipped.
        canvas.drawArc(circleBounds,270, complete ? 360 : currentRotation , false, progressPaint);

        if (markerEnabled) {
            final float currentMarkerRotation = getMarkerRotation();
            canvas.save();
            // Subtracting 90 moves angle zero from the right side to the top, matching the arcs'
            // 270-degree start.
            canvas.rotate(currentMarkerRotation -90);
            // Draws a radial tick centered on the ring that reaches 0.7 of a thumb size inward and
            // outward. thumbSize / 2 is integer division applied before the 1.4 factor.
            canvas.drawLine((float) (thumbX + (thumbSize / 2) * 1.4), thumbY, (float) (thumbX - (thumbSize / 2) * 1.4), thumbY, markerPaint);
            canvas.restore();
        }

        if (isThumbEnabled())
        {
            canvas.save();
            // thumbX and thumbY sit on the ring at angle zero, so rotating the canvas by this
            // angle moves the thumb to the end of the progress arc.
            float toThumb = currentRotation - 90;

            canvas.rotate(toThumb);

            canvas.drawCircle(thumbX, thumbY, thumbSize / 2, thumbPaint);

            if (!TextUtils.isEmpty(progressText)) {
                textBounds.setEmpty();
                textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
                textPaint.getFontMetrics();
                // Placing the baseline half the measured text height below the thumb center
                // roughly centers the text vertically in the thumb.
                final float baseline = thumbY + textBounds.height() / 2;
                // Undo the thumb rotation so the text stays upright
                canvas.rotate(toThumb*-1, thumbX, thumbY);

                canvas.drawText(progressText, thumbX, baseline, textPaint);
            }

            canvas.restore();

        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // The ring fits the smaller side, and gravity distributes the remaining width or height.
        final int min = Math.min(width, height);

        setMeasuredDimension(min, height);
        float halfWidth = min * 0.5f;

        // Subtracting a full thumb size from the half side leaves room for the thumb to overhang
        // the stroke. For example, a 300 by 200 view with a 20-pixel thumb gives min 200 and
        // radius 80.
        radius = halfWidth - thumbSize;

        circleBounds.set(-radius, -radius, radius, radius);

        // The thumb rests at angle zero, which is (radius, 0); onDraw rotates the canvas to move
        // it.
        thumbX = (float) (radius * Math.cos(0));
        thumbY = (float) (radius * Math.sin(0));

        applyGravity(width - min, height - min);

        // Continuing the example with CENTER gravity, alignX is 50 and alignY is 0, which puts the
        // center at (150, 100).
        offsetX = halfWidth + alignX;
        offsetY = halfWidth + alignY;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state)
    {
        // Only a Bundle is unpacked; any other state object goes straight to View.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            setProgress(bundle.getFloat("progress"));
            setMarkerProgress(bundle.getFloat("marker_progress"));
            // This runs after setMarkerProgress, which forces the marker on, so the saved flag
            // takes precedence.
            setMarkerEnabled(bundle.getBoolean("marker_enabled"));
            int progressColor = bundle.getInt("progress_color");
            // Paints are rebuilt only when a restored color differs from the current one.
            if (progressColor != this.progressColor)
            {
                this.progressColor = progressColor;
                initProgressPaint();
            }

            int progressTextColor = bundle.getInt("progress_text_color");
            if (progressTextColor != this.progressTextColor)
            {
                this.progressTextColor = progressTextColor;
                initTextPaint();
            }

            String progressText = bundle.getString("progress_text");
            if (progressText != this.progressText)
            {
                this.progressText = progressText;
                refresh();
            }

            int progressBackgroundColor = bundle.getInt("progress_background_color");
            if (progressBackgroundColor != this.progressBackgroundColor)
            {
                this.progressBackgroundColor = progressBackgroundColor;
                initBackgroundPaint();
            }

            // The View's own state was nested under saved_state, so the superclass receives
            // exactly what it produced.
            super.onRestoreInstanceState(bundle.getParcelable("saved_state"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_state", super.onSaveInstanceState());
        bundle.putFloat("progress", progress);
        bundle.putFloat("marker_progress", markerProgress);
        bundle.putBoolean("marker_enabled", markerEnabled);
        bundle.putInt("progress_color", progressColor);
        bundle.putInt("progress_text_color", progressTextColor);
        bundle.putString("progress_text", progressText);
        bundle.putInt("progress_background_color", progressBackgroundColor);
        return bundle;
    }

    public void setMarkerEnabled(boolean markerEnabled) {
        this.markerEnabled = markerEnabled;
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerEnabled = true;
        this.markerProgress = markerProgress;
    }

    /**
     * Values of 1.0 or more wrap to their fractional part and mark the ring complete, except
     * exactly 1.0, which is stored as is with complete false. For example, 1.5 stores 0.5 with
     * complete true, so onDraw draws a full ring. A value equal to the current one changes
     * nothing.
     */
    public void setProgress(final float progress)
    {
        if (progress != this.progress) {
            if (progress == 1.0f) {
                complete = false;
                this.progress = 1.0f;
            }
            else
            {
                complete = progress >= 1.0f;
                this.progress = progress % 1.0f;
            }
            if (!initializing) {
                invalidate();
            }
        }
    }

    public void setProgressBackgroundColor(final int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        // The marker shares the background color, so both the marker and background paints are
        // rebuilt.
        initMarkerPaint();
        initBackgroundPaint();
    }

    public void setProgressColor(final int progressColor) {
        this.progressColor = progressColor;
        initProgressPaint();
    }


    /**
     * The text is drawn only inside the thumb, so it appears only while the thumb is enabled and
     * the text is non-empty.
     */
    public void setProgressText(final String progressText) {
        this.progressText = progressText;
        refresh();
    }

    public void setProgressTextColor(final int progressTextColor)
    {
        this.progressTextColor = progressTextColor;
        initTextPaint();
    }

    public void setThumbEnabled(final boolean enabled) {
        thumbEnabled = enabled;
    }

    private Paint backgroundPaint;

    /**
     * These bounds are centered on the origin, set in onMeasure, and used after onDraw's
     * translate.
     */
    private final RectF circleBounds = new RectF();
    private float progress;

    private Paint progressPaint;

    private float markerProgress;

    private int progressBackgroundColor;

    private Paint textPaint;
    private int progressTextColor;
    private String progressText;
    private final Rect textBounds;
    private float radius;
    private float thumbX;
    private float thumbY;
    private int gravity;
    private int wheelSize;
    private int thumbSize;
    /**
     * This is true from the instance initializer until the end of the constructor.
     */
    private boolean initializing;
    private boolean thumbEnabled;
    private Paint thumbPaint;

    /**
     * The canvas translation to the ring center, set in onMeasure as half the square side plus the
     * gravity alignment.
     */
    private float offsetX;
    private float offsetY;
    private int textSize;

    private int alignX;
    private int alignY;

    private int progressColor;
    private Paint markerPaint;
    private boolean markerEnabled;

    /**
     * This is true after a progress above 1.0 has wrapped, and onDraw then fills the whole ring.
     */
    private boolean complete;
    {
        // This initializer runs before each constructor body, so the setters called from the
        // constructor see these defaults, including the 10-pixel wheel size used for the first
        // paint builds.
        initializing = true;
        backgroundPaint = new Paint();
        wheelSize = 10;
        thumbSize = 20;
        textSize = 16;
        textBounds = new Rect();
        progress = 0.3f;
        thumbPaint = new Paint();

        markerProgress = 0.0f;

        markerEnabled = false;

        alignX = 0;
        alignY = 0;

        complete = false;
    }
}
