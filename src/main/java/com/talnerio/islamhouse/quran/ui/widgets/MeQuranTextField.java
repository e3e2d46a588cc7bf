/*
 * A text view that renders in the bundled me_quran font asset and fixes its text size to one
 * dimension resource.
 */
package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.talnerio.islamhouse.quran.R;

public class MeQuranTextField extends AppCompatTextView {

    Context context;

    public MeQuranTextField(Context context) {
        super(context);
        applyFont(context);
        // context is stored after applyFont, which takes its own parameter and so does not need
        // this field.
        this.context = context;
    }

    public MeQuranTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
        this.context = context;
    }

    public MeQuranTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
        this.context = context;
    }

    private void applyFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/me_quran.ttf");
        if (customFont != null) {
            setTypeface(customFont);
        }
    }

    @Override
    public void setTextSize(float size) {
        // The requested size is ignored. Instead, the audiobar_text_full_font_size dimension,
        // which getDimension already converts to pixels, is applied using the context saved by the
        // constructor.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.audiobar_text_full_font_size));
    }
}
