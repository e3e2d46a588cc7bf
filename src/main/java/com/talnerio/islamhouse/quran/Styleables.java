package com.talnerio.islamhouse.quran;

/**
 * Attribute arrays of the app's declare-styleable resources.
 */
public final class Styleables {

    public static final int[] HoloCircularProgressBar = R.styleable.HoloCircularProgressBar;

    private Styleables() {
    }
}
