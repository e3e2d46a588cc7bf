package com.talnerio.islamhouse.quran.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.garvitor.framework.android.app.AbstractApplication;
import com.talnerio.islamhouse.quran.R;

/**
 * Header image of a sura: a plain placeholder band (R.drawable.sura_title), the same for every sura.
 */
public class SuraImages {

    public static Drawable getSuraImage(int sura) {
        return ContextCompat.getDrawable(AbstractApplication.getApplication(), R.drawable.sura_title);
    }
}
