package com.talnerio.islamhouse.quran.model;

import java.io.Serializable;

/**
 * One ayah with what the readers show of it: text (page-font glyphs in list mode), plain Arabic
 * text, font file and translation. Ayah -1 stands for a sura header row.
 */
public class Ayah implements Serializable {
    private final int sura;
    private final int ayah;
    private String text;
    private String arabicText;
    private String fontName;
    private String translation;
    private boolean translationArabic;

    public Ayah(int sura, int ayah) {
        this.sura = sura;
        this.ayah = ayah;
    }

    public int getSura() {
        return sura;
    }

    public int getAyah() {
        return ayah;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getArabicText() {
        return arabicText;
    }

    public void setArabicText(String arabicText) {
        this.arabicText = arabicText;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public boolean isTranslationArabic() {
        return translationArabic;
    }

    public void setTranslationArabic(boolean translationArabic) {
        this.translationArabic = translationArabic;
    }
}
