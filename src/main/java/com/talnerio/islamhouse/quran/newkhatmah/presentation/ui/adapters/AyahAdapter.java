/*
 * Shows a list of Ayah items in a RecyclerView, where any item whose ayah number is -1 becomes a
 * sura header row (view type 2) and every other item becomes an ayah row (view type 1). Ayah rows
 * get their text, font, zoom-based size, an optional HTML translation, an index in Arabic digits,
 * row colors that alternate with position and follow night mode, and a highlight for
 * highlightedIndex. A long press goes through the PagerFragment in content_fragment and opens
 * either a KhatmahDialogManager action dialog or that fragment's extra data dialog, and a tap
 * toggles the fragment's controls. The context must be the hosting HomeActivity, because listeners
 * cast it. setAyahs must be called for translations to appear, since it alone sets hasTranslation.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;
import com.talnerio.islamhouse.quran.ui.util.ArabicTextShaper;
import com.talnerio.islamhouse.quran.ui.util.KhatmahDialogManager;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.talnerio.islamhouse.quran.util.FontApplier;

import java.util.ArrayList;
import java.util.List;

public class AyahAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports 0; setAyahs casts its argument to ArrayList,
     * so passing any other List type throws ClassCastException.
     */
    private ArrayList<Ayah> ayahs;
    private final Context context;
    /**
     * Set only in setAyahs from the default mofasir setting (-1 means none), so it stays false for
     * data given only through the constructor and translations stay hidden.
     */
    private boolean hasTranslation;
    /**
     * Together with sura 1, the sura whose header hides the basmalah line in bindHeader.
     */
    private int noBasmalahSura = 9;
    /**
     * -1 matches no adapter position, because positions start at 0, so no row is highlighted until
     * setHighlight is called.
     */
    private int highlightedIndex = -1;
    // Code points of the header glyphs in the QCF_BSML font
    private int ornamentGlyph = 64544;
    /**
     * setBasmalah uses this value and the two after it, and setSuraTitle uses suraGlyphBase
     * followed by ayahGlyphBase plus the sura number; both of those fields hold the same value.
     */
    private int basmalahGlyphBase = 64337;
    private int suraGlyphBase = 64396;
    private int ayahGlyphBase = 64396;

    public AyahAdapter(Context context, ArrayList<Ayah> ayahs) {
        this.ayahs = ayahs;
        this.context = context;
    }

    public int getItemCount() {
        if (this.ayahs == null) {
            return 0;
        }
        return this.ayahs.size();
    }

    /**
     * A header is marked in the data by an ayah number of -1, so callers insert header items into
     * the list themselves rather than the adapter adding them.
     */
    public int getItemViewType(int position) {
        if (this.ayahs != null && this.ayahs.size() > 0 && this.ayahs.get(position).getAyah() == -1) {
            return 2;
        }
        return 1;
    }

    /**
     * Any view type other than 2 falls through to the ayah row layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            return new SuraHeaderViewHolder(inflater.inflate(R.layout.sura_header_iquran, parent, false));
        }
        return new AyahViewHolder(inflater.inflate(R.layout.iquran_ayah_layout, parent, false));
    }

    /**
     * Listeners are attached again on each bind because holders are recycled, and each listener
     * keeps the position of the bind that created it.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            AyahViewHolder ayahHolder = (AyahViewHolder) holder;
            ayahHolder.bind(this.ayahs.get(position), position);
            ayahHolder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Casts the adapter's context to HomeActivity, so a context of any other type
                    // throws ClassCastException here.
                    Fragment frag = ((HomeActivity) AyahAdapter.this.context)
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.content_fragment);
                    if (frag instanceof PagerFragment) {
                        PagerFragment pagerFragment = (PagerFragment) frag;
                        // The adapter sets this flag but never clears it, so while it stays true a
                        // long press does nothing and returns false.
                        if (!pagerFragment.isSkipRefresh()) {
                            pagerFragment.setSkipRefresh(true);
                            // With storage ready and a network available, the action dialog opens
                            // and false is returned, which leaves the long press unconsumed so the
                            // row's click handler can also run when the finger lifts; otherwise
                            // the extra data dialog opens and the press is consumed.
                            if ((FileUtils.isStorageReady(AyahAdapter.this.context)
                                    && FileUtils.isNetworkAvailable(AyahAdapter.this.context))
                                    || pagerFragment == null) {
                                AyahAdapter.this.showActionDialog((Ayah) AyahAdapter.this.ayahs.get(position));
                                return false;
                            }
                            pagerFragment.showExtraDataDialog();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Assumes content_fragment holds a PagerFragment; any other fragment type fails the
            // cast.
            ayahHolder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PagerFragment) ((FragmentActivity) AyahAdapter.this.context).getSupportFragmentManager()
                            .findFragmentById(R.id.content_fragment)).updateControlsVisibility();
                }
            });
        } else if (getItemViewType(position) == 2) {
            SuraHeaderViewHolder suraHolder = (SuraHeaderViewHolder) holder;
            // Reuses the row styling for the header: the basmalah view gets the ayah text size,
            // and all three text views plus the header background get the night mode and parity
            // colors.
            styleRow(suraHolder.headerView, suraHolder.basmalahView, suraHolder.suraContainerView,
                    suraHolder.suraNameView, position);
            suraHolder.bindHeader();
        }
    }

    /**
     * The size in pixels is the textTitle dimension plus the zoom setting, and translations add
     * only a third of it using integer division; with zoom 10, ayah text gets textTitle + 10 and
     * translations get textTitle + 3.
     */
    private float textSizeFor(boolean isTranslation) {
        int fontSize = isTranslation ? AppSettings.getInstance().getAyahZoom() / 3 : AppSettings.getInstance().getAyahZoom();
        return context.getResources().getDimension(R.dimen.textTitle) + ((float) fontSize);
    }

    /**
     * Only the first text view is resized; the row background is set three times to the same
     * color, once for each text view passed in.
     */
    private void styleRow(View rowView, TextView ayahText, TextView translationText, TextView indexText, int position) {
        ayahText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFor(false));
        boolean nightMode = AppSettings.getInstance().isNightMode();
        applyRowColors(rowView, ayahText, position, nightMode);
        applyRowColors(rowView, translationText, position, nightMode);
        applyRowColors(rowView, indexText, position, nightMode);
    }

    /**
     * Text is white at night and black by day, and the background alternates with position parity:
     * even rows use semi_dark_gray_text at night or light_green by day, and odd rows use black or
     * white. For example, position 4 in day mode is light_green.
     */
    private void applyRowColors(View rowView, TextView textView, int position, boolean nightMode) {
        textView.setTextColor(ContextCompat.getColor(context, nightMode ? android.R.color.white : android.R.color.black));
        rowView.setBackgroundColor(ContextCompat.getColor(context,
                nightMode ? (position % 2 == 0 ? R.color.semi_dark_gray_text : android.R.color.black)
                        : (position % 2 == 0 ? R.color.light_green : android.R.color.white)));
    }

    public void setAyahs(List<Ayah> ayahs) {
        // Reads the translation setting here rather than in bind, so changing the default mofasir
        // only takes effect after the next setAyahs call.
        hasTranslation = AppSettings.getInstance().getDefaultMofasir() != -1;
        this.ayahs = (ArrayList) ayahs;
        notifyDataSetChanged();
    }

    class AyahViewHolder extends RecyclerView.ViewHolder {
        private TextView ayahText;
        private TextView indexText;
        private View rowView;
        private TextView translationText;
        private ViewFlipper translationFlipper;

        public AyahViewHolder(View rowView) {
            super(rowView);
            this.ayahText = (TextView) rowView.findViewById(R.id.ayah_textview);
            this.translationText = (TextView) rowView.findViewById(R.id.ayah_translation_textview);
            this.indexText = (TextView) rowView.findViewById(R.id.ayah_index_textview);
            this.translationFlipper = (ViewFlipper) rowView.findViewById(R.id.translation_layout);
            this.rowView = rowView;
        }

        /**
         * Every view state is set on each call, including the resets, because a recycled holder
         * still shows the previous row's text, visibility and highlight.
         */
        public void bind(Ayah ayah, int position) {
            this.ayahText.setText(ayah.getText(), TextView.BufferType.SPANNABLE);
            FontApplier.applyFont(AyahAdapter.this.context, ayah.getFontName(), this.ayahText);
            this.ayahText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AyahAdapter.this.textSizeFor(false));
            // The translation is hidden when the visibility setting is off, when no mofasir is
            // set, or when this ayah's translation is null or empty.
            if (!AppSettings.getInstance().isTranslationVisible() || !AyahAdapter.this.hasTranslation
                    || TextUtils.isEmpty(ayah.getTranslation())) {
                // The flipper is returned to its first child in both branches, so a recycled row
                // always starts on that child.
                this.translationFlipper.setDisplayedChild(0);
                this.translationFlipper.setVisibility(View.GONE);
            } else {
                this.translationFlipper.setDisplayedChild(0);
                this.translationText.setText(Html.fromHtml(ayah.getTranslation()));
                this.translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AyahAdapter.this.textSizeFor(true));
                this.translationFlipper.setVisibility(View.VISIBLE);
            }
            this.indexText.setText(ArabicText.toArabicDigits(ayah.getAyah()) + "");
            boolean nightMode = AppSettings.getInstance().isNightMode();
            AyahAdapter.this.applyRowColors(this.rowView, this.ayahText, position, nightMode);
            AyahAdapter.this.applyRowColors(this.rowView, this.translationText, position, nightMode);
            AyahAdapter.this.applyRowColors(this.rowView, this.indexText, position, nightMode);
            // Only the row at highlightedIndex gets the highlight color; every other row is reset
            // to transparent so a recycled highlighted holder does not keep it.
            if (AyahAdapter.this.highlightedIndex == position) {
                this.ayahText.setBackgroundColor(ContextCompat.getColor(AyahAdapter.this.context, R.color.translation_highlight));
                new StringBuilder().append(AyahAdapter.this.highlightedIndex).append("").toString();
                return;
            }
            this.ayahText.setBackgroundColor(ContextCompat.getColor(AyahAdapter.this.context, android.R.color.transparent));
            new StringBuilder().append(AyahAdapter.this.highlightedIndex).append("").toString();
        }
    }

    class SuraHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView basmalahView;
        private final View headerView;
        private TextView suraContainerView;
        private TextView suraNameView;

        public SuraHeaderViewHolder(View rowView) {
            super(rowView);
            this.headerView = rowView;
            this.suraNameView = (TextView) rowView.findViewById(R.id.sura_textview);
            this.suraContainerView = (TextView) rowView.findViewById(R.id.sura_container);
            this.basmalahView = (TextView) rowView.findViewById(R.id.sura_basmalah);
            rowView.findViewById(R.id.headerlyout);
        }

        /**
         * The sura comes from the first item in the whole list, not from this header's position,
         * so every header in one list shows the same sura; an empty list gives -1, and the views
         * then keep whatever they showed before.
         */
        private void bindHeader() {
            int sura = (AyahAdapter.this.ayahs == null || AyahAdapter.this.ayahs.size() <= 0) ? -1 : ((Ayah) AyahAdapter.this.ayahs.get(0)).getSura();
            if (sura != -1) {
                // Sura 1 and noBasmalahSura (9) hide the basmalah line, and every other sura shows
                // it.
                if (sura == 1 || sura == AyahAdapter.this.noBasmalahSura) {
                    this.basmalahView.setVisibility(View.GONE);
                } else {
                    this.basmalahView.setVisibility(View.VISIBLE);
                }
                setSuraTitle(sura, this.suraNameView, this.suraContainerView);
                setBasmalah(sura, this.basmalahView);
            }
        }

        /**
         * The loop writes the three numbers as decimal text joined by commas, giving
         * "64337,64338,64339,", before it is shaped and shown in QCF_BSML.TTF.
         */
        private void setBasmalah(int sura, TextView textView) {
            Ayah dummyAyah = new Ayah(sura, 1);
            String bismillah = "";
            for (int i = 0; i < 3; i++) {
                bismillah = bismillah + (AyahAdapter.this.basmalahGlyphBase + i) + ",";
            }
            String basmalePrefixText = ArabicTextShaper.shapeArabic(bismillah);
            String fontFileName = "QCF_BSML.TTF";
            if (!TextUtils.isEmpty(fontFileName)) {
                dummyAyah.setFontName(fontFileName);
            }
            if (!TextUtils.isEmpty(basmalePrefixText)) {
                dummyAyah.setText(basmalePrefixText);
            }
            textView.setText(basmalePrefixText);
            FontApplier.applyFont(AyahAdapter.this.context, fontFileName, textView);
        }

        /**
         * The title is two characters, suraGlyphBase followed by ayahGlyphBase + sura, so sura 2
         * gives characters 64396 and 64398. The container shows the ornament character stretched
         * to 1.5 times its width, and both views use the same font.
         */
        private void setSuraTitle(int sura, TextView nameView, TextView containerView) {
            Ayah dummyAyah = new Ayah(sura, 1);
            String suraTitle = "" + (char) AyahAdapter.this.suraGlyphBase + (char) (AyahAdapter.this.ayahGlyphBase + sura);
            String fontFileName = "QCF_BSML.TTF";
            if (!TextUtils.isEmpty(fontFileName)) {
                dummyAyah.setFontName(fontFileName);
            }
            if (!TextUtils.isEmpty(suraTitle)) {
                dummyAyah.setText(suraTitle);
            }
            String ornamentText = "" + (char) AyahAdapter.this.ornamentGlyph;
            nameView.setText(suraTitle);
            containerView.setText(ornamentText);
            containerView.setTextScaleX(1.5f);
            FontApplier.applyFont(AyahAdapter.this.context, fontFileName, containerView);
            FontApplier.applyFont(AyahAdapter.this.context, fontFileName, nameView);
        }
    }

    /**
     * Does nothing for a null ayah. Otherwise it starts a KhatmahDialogManager on the hosting
     * activity, passing the content fragment, the sura, the ayah and the page that PageLookup
     * finds for that pair.
     */
    private void showActionDialog(Ayah ayah) {
        KhatmahDialogManager dialogsManager = null;
        if (ayah != null) {
            AppCompatActivity activity = (AppCompatActivity) this.context;
            if (activity != null) {
                dialogsManager = new KhatmahDialogManager(activity);
            }
            if (dialogsManager != null) {
                int sura = ayah.getSura();
                int aya = ayah.getAyah();
                dialogsManager.start(((FragmentActivity) this.context).getSupportFragmentManager().findFragmentById(R.id.content_fragment), sura, aya, PageLookup.getPageForSuraAyah(sura, aya));
            }
        }
    }

    /**
     * Only stores the position and does not call notify, so the highlight shows after the caller
     * refreshes the affected rows.
     */
    public void setHighlight(int position) {
        this.highlightedIndex = position;
    }
}
