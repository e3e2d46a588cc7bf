package com.talnerio.islamhouse.quran.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garvitor.framework.android.app.AbstractApplication;
import com.talnerio.islamhouse.quran.R;

/**
 * Header image of a sura: a plain placeholder, a solid band with the sura's name on it.
 */
public class SuraImages {

    public static Drawable getSuraImage(int sura) {
        Resources res = AbstractApplication.getApplication().getResources();
        return new Label(res.getStringArray(R.array.sura_names)[sura - 1], res.getDisplayMetrics().density);
    }

    private static class Label extends Drawable {
        private final String text;
        private final Paint band = new Paint();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        Label(String text, float density) {
            this.text = text;
            this.density = density;
            band.setColor(Color.rgb(0x1B, 0x5E, 0x20));
            paint.setColor(Color.WHITE);
            paint.setTextSize(18 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawRect(b, band);
            canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (paint.measureText(text) + 32 * density);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (40 * density);
        }

        @Override
        public void setAlpha(int alpha) {
            band.setAlpha(alpha);
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
