package com.talnerio.islamhouse.quran.reader.pager;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.Button;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahPlan;

/**
 * Page backgrounds and the hizb alert of the reader.
 */
public class PaintDrawableFactory {
    private static final int SPINE_COLOR = 0xFFE6DCC0;
    private static final int PAGE_COLOR = 0xFFFFF8E1;

    /**
     * A horizontal shade from the spine colour at x = fromWidth to the page colour at x = toWidth.
     */
    public static PaintDrawable createGradient(final int fromWidth, final int toWidth) {
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(fromWidth, 0, toWidth, 0, SPINE_COLOR, PAGE_COLOR,
                        Shader.TileMode.CLAMP);
            }
        });
        return drawable;
    }

    /**
     * Shows the alert when a hizb quarter starts on the page, at most once a second (also not
     * within a second of the given time). Returns the time of this alert, or the given time when
     * none was shown.
     */
    public static long updateHizbAlert(Button button, Context context, int page, long lastUpdateTime) {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime < 1000) {
            return lastUpdateTime;
        }
        for (int i = 0; i < 240; i++) {
            KhatmahPlan quarter = PageLookup.getQuarter(i);
            if (quarter.getSurahNumber() == page) {
                String format = context.getResources().getStringArray(R.array.hizb_alert_formats)[quarter.getStartIndex()];
                button.setText(String.format(format, quarter.getEndIndex()));
                button.setVisibility(View.VISIBLE);
                return now;
            }
        }
        return lastUpdateTime;
    }
}
