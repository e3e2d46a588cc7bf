/*
 * Builds a scrolling, vertically stacked list of ayah rows. setAyahs clears the container and, for
 * each ayah, inserts a sura header whenever the sura number changes, then adds a number label, an
 * Arabic text view and a translation view. Formatting comes from fields that loadSettings copies
 * out of AppSettings, so refresh reloads them and rebuilds every row from the stored list.
 * highlightAyah and clearHighlight swap the text appearance of a row found by its PageLookup id
 * and record that id in highlightedAyahId. Taps on the rows or on the container go to one
 * OnTranslationClickListener.
 */
package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.ui.util.ArabicTypefaceSpan;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.FontApplier;
import com.talnerio.islamhouse.quran.util.ReaderSettings;

import java.util.List;

public class TranslationView extends ScrollView {
    private Context context;
    private LinearLayout container;
    private int headerColor;
    private int horizontalMargin;
    private int verticalMargin;
    private int suraHeaderColor;
    private int textStyle;
    private int highlightStyle;
    private int suraTitleStyle;

    /**
     * Id of the highlighted row, or -1 for none; clearHighlight acts only on ids above zero, so
     * the initial 0 also means none.
     */
    private int highlightedAyahId;
    private OnTranslationClickListener translationClickedListener;

    private List<Ayah> ayahs;
    private int textSize;
    private boolean showSuraNames;
    private boolean reshapeArabic;
    private boolean useArabicFont;
    private boolean nightMode;
    private int nightTextColor;

    public TranslationView(Context context) {
        super(context);
        initialize(context);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TranslationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Shared by the Arabic and translation views of every ayah, so a tap on any text reaches the
     * same listener as a tap on the container.
     */
    private OnClickListener ayahClickHandler = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (translationClickedListener != null) {
                translationClickedListener.onClicked();
            }
        }
    };
    /**
     * Attached only below API 11, where translation text cannot be made selectable; a long press
     * copies the view's whole text and shows a toast.
     */
    private OnLongClickListener ayahLongClickHandler = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v instanceof TextView) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(((TextView) v).getText());
                Toast.makeText(context, R.string.ayah_copied_popup, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Appends three views per ayah in order: a bold sura:ayah label, the Arabic text view and the
     * translation view, each with the same side and vertical margins.
     */
    private void addAyah(Ayah ayah) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        TextView ayahNumber = new TextView(context);

        // The style is applied first so the night color and the size setting override whatever the
        // style sets.
        ayahNumber.setTextAppearance(context, textStyle);
        if (nightMode) {
            ayahNumber.setTextColor(nightTextColor);
        }
        ayahNumber.setTextSize(textSize);
        ayahNumber.setText(ayah.getSura() + ":" + ayah.getAyah());
        ayahNumber.setTypeface(null, Typeface.BOLD);

        container.addView(ayahNumber, params);
        TextView arabic = new TextView(context);
        // The Arabic and translation views get the same id, so findViewById in highlightAyah and
        // clearHighlight returns the first of them in child order, the Arabic view.
        arabic.setId(PageLookup.getAyahId(ayah.getSura(), ayah.getAyah()));
        arabic.setOnClickListener(ayahClickHandler);

        arabic.setTextAppearance(context, textStyle);
        if (nightMode) {
            arabic.setTextColor(nightTextColor);
        }
        arabic.setTextSize(textSize);

        String arabicText = ayah.getArabicText();
        // An empty Arabic text leaves this view blank, but it is still added, so each ayah keeps
        // its three views.
        if (!TextUtils.isEmpty(arabicText)) {
            arabic.setLineSpacing(1.4f, 1.4f);
            boolean reshape = false;
            if (reshapeArabic) {
                arabicText = ArabicText.shapeArabic(arabicText);
                // The Arabic typeface span is used only when reshaping and the Arabic font are
                // both on; otherwise the text gets a bold span, e.g. reshaping on and font off
                // gives shaped text in bold.
                reshape = useArabicFont;
            }

            SpannableString spanned = new SpannableString(arabicText);
            spanned.setSpan(reshape ? new ArabicTypefaceSpan(context, true) : new StyleSpan(
                    Typeface.BOLD), 0, arabicText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            FontApplier.applyFont(context, ayah.getFontName(), arabic);
            arabic.setText(spanned);
            // Two line breaks after the span leave a blank gap before the translation.
            arabic.append("\n\n");
        }
        container.addView(arabic, params);

        TextView translation = new TextView(context);
        translation.setId(PageLookup.getAyahId(ayah.getSura(), ayah.getAyah()));
        translation.setOnClickListener(ayahClickHandler);
        translation.setTextAppearance(context, textStyle);
        if (nightMode) {
            translation.setTextColor(nightTextColor);
        }
        translation.setTextSize(textSize);

        String translationText = ayah.getTranslation();

        boolean reshape = false;
        // Translation text is reshaped only when the setting is on and the ayah marks its
        // translation as Arabic; this span passes false where the Arabic line passes true.
        if (reshapeArabic && ayah.isTranslationArabic()) {
            translationText = ArabicText.shapeArabic(translationText);
            reshape = true;
        }
        SpannableString spanned = new SpannableString(translationText);
        if (reshape) {
            spanned.setSpan(new ArabicTypefaceSpan(context, false), 0, spanned.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        translation.append(spanned);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        // From API 11 the user can select and copy part of the text; older versions fall back to
        // the long-press handler, which copies all of it.
        if (Build.VERSION.SDK_INT >= 11) {
            translation.setTextIsSelectable(true);
        } else {
            translation.setOnLongClickListener(ayahLongClickHandler);
        }
        container.addView(translation, params);
    }

    /**
     * Draws a 2 px divider in the sura header color with a top margin, then the sura title with
     * half margins above and below, then a 2 px divider in the header color with no margins.
     */
    private void addSuraHeader(int sura) {
        View hr = new View(context);
        hr.setBackgroundColor(suraHeaderColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.topMargin = verticalMargin;
        container.addView(hr, params);

        String suraTitle = PageLookup.getSuraName(context, sura, true);

        TextView suraTitleTxt = new TextView(context);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = horizontalMargin;
        params.rightMargin = horizontalMargin;
        params.topMargin = verticalMargin / 2;
        params.bottomMargin = verticalMargin / 2;
        suraTitleTxt.setTextAppearance(context, suraTitleStyle);
        // Reshaping and the Arabic font are applied to the title only when Arabic sura names are
        // on.
        if (showSuraNames) {
            if (reshapeArabic) {
                suraTitle = ArabicText.shapeArabic(suraTitle);
            }

            if (useArabicFont) {
                suraTitleTxt.setTypeface(ArabicText.getDefaultTypeface());
            }
        }

        suraTitleTxt.setText(suraTitle);
        container.addView(suraTitleTxt, params);

        hr = new View(context);
        hr.setBackgroundColor(headerColor);
        container.addView(hr, LayoutParams.MATCH_PARENT, 2);
    }

    /**
     * Copies display settings into fields that the row builders read; initialize and refresh call
     * it before rows are built so new rows use current values.
     */
    private void loadSettings() {

        AppSettings settings = AppSettings.getInstance();
        textSize = settings.getTranslationTextSize();
        showSuraNames = settings.isUseArabicNames();
        reshapeArabic = settings.isUseArabicReshaper();
        useArabicFont = settings.isUseArabicFont();
        nightMode = settings.isNightMode();
        if (nightMode) {
            int value = settings.getNightModeTextBrightness();
            // Brightness becomes an equal-channel gray, e.g. 200 gives rgb(200, 200, 200); with
            // night mode off the old value stays, and every read is behind a nightMode check.
            nightTextColor = Color.rgb(value, value, value);
        }
        textStyle = nightMode ? R.style.TranslationText_NightMode : R.style.TranslationText;
        highlightStyle = nightMode ? R.style.TranslationText_NightMode_Highlighted
                : R.style.TranslationText_Highlighted;
    }

    /**
     * Rebuilding through setAyahs also drops any highlight, since it resets highlightedAyahId to
     * -1.
     */
    public void refresh() {
        loadSettings();
        // re-add ayahs to be able to use new settings for text formatting
        if (ayahs != null) {
            this.setAyahs(ayahs);
        }
    }

    /**
     * ayahId is an ayah view id from PageLookup, not a list index. The row's top is scrolled to
     * a quarter screen below the top edge, e.g. top 1200 on an 800 px screen scrolls to 1000.
     */
    public void highlightAyah(int ayahId) {

        // Clearing first restores the previous row's normal style even when the new id is not
        // found.
        clearHighlight();
        int scrollTo;
        TextView view = container.findViewById(ayahId);

        if (view == null) {
            highlightedAyahId = -1;
            return;
        }
        // Size is set again after the style so the highlighted row keeps the user's text size.
        view.setTextAppearance(getContext(), highlightStyle);
        view.setTextSize(textSize);
        scrollTo = view.getTop();
        highlightedAyahId = ayahId;

        int screenHeight = ReaderSettings.getInstance().getScreenHeight();
        scrollTo -= (int) (screenHeight * 0.25);
        // The horizontal offset is kept as is; only the vertical position changes.
        int currentPosition = this.getScrollX();
        this.smoothScrollTo(currentPosition, scrollTo);
    }

    /**
     * Creates the single vertical container that holds every row, reads colors and margins from
     * resources, then loads settings; each constructor calls it.
     */
    public void initialize(Context context) {

        this.context = context;
        // Stretches the container to at least the view's height, so taps below short content still
        // reach the container's click listener.
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (translationClickedListener != null) {
                    translationClickedListener.onClicked();
                }
            }
        });

        Resources res = getResources();
        headerColor = res.getColor(R.color.translation_hdr_color);
        horizontalMargin = res.getDimensionPixelSize(R.dimen.translation_left_right_margin);
        verticalMargin = res.getDimensionPixelSize(R.dimen.translation_top_bottom_margin);

        suraHeaderColor = res.getColor(R.color.translation_sura_header);
        suraTitleStyle = R.style.translation_sura_title;
        loadSettings();
    }

    public void clearHighlight() {
        // Restores the normal style, night color and size, reversing what highlightAyah applied.
        if (highlightedAyahId > 0) {
            TextView currentlyHighlighted = container.findViewById(highlightedAyahId);
            if (currentlyHighlighted != null) {
                currentlyHighlighted.setTextAppearance(getContext(), textStyle);
                if (nightMode) {
                    currentlyHighlighted.setTextColor(nightTextColor);
                }
                currentlyHighlighted.setTextSize(textSize);
            }
        }
        highlightedAyahId = -1;
    }

    /**
     * currentSura starts at 0, so the first ayah always gets a header; e.g. 2:285, 2:286, 3:1
     * yields header 2, two ayahs, header 3, one ayah. The list is kept so refresh can rebuild it.
     */
    public void setAyahs(List<Ayah> ayahs) {

        highlightedAyahId = -1;
        container.removeAllViews();
        this.ayahs = ayahs;
        int currentSura = 0;
        for (Ayah ayah : ayahs) {
            if (ayah.getSura() != currentSura) {
                addSuraHeader(ayah.getSura());
                currentSura = ayah.getSura();
            }
            addAyah(ayah);

        }
    }

    /**
     * The listener is read on each click, so it can be set or replaced after rows are built.
     */
    public void setTranslationClickedListener(OnTranslationClickListener translationClickedListener) {
        this.translationClickedListener = translationClickedListener;
    }

    public interface OnTranslationClickListener {
        void onClicked();
    }
}
