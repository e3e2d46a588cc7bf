/*
 * A text span that draws and measures its text with the app's default Arabic typeface, optionally
 * with synthetic bold.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.talnerio.islamhouse.quran.util.ArabicText;

public class ArabicTypefaceSpan extends TypefaceSpan {
	private boolean bold = true;
	private Context context;
	
	public ArabicTypefaceSpan(Context context, boolean bold) {
		// The "monospace" family passed up here is replaced, because both paint hooks below set
		// the typeface themselves.
		super("monospace");
		this.context = context;
		this.bold = bold;
	}

	private static void applyArabicFont(Paint paint, Context context, boolean bold) {
		final Typeface tf = ArabicText.getDefaultTypeface();
	    paint.setFakeBoldText(bold);
	    paint.setTypeface(tf);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		applyArabicFont(paint, context, bold);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring with the same font and bold flag as drawing keeps measured widths in line with
		// the drawn glyphs.
		applyArabicFont(paint, context, bold);
	}
}
