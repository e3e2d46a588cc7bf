/*
 * Fills a RecyclerView from a list of PlanSource items, using getKind as the view type.
 * onCreateViewHolder inflates juz_item for type 0 and sura_item otherwise, and onBindViewHolder
 * fills the matching holder. Juz rows show a quarter marker, the ayah text or a loading spinner,
 * the sura name with the ayah number, the page and a juz header. Sura rows show the name, page and
 * details. Clicks on either kind go to the QuranIndexListener together with the Khatamh given to
 * setKhatmah.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahPlan;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.SimplePlanSource;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.QuranIndexSuraJuzFragment;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixed list. Type 0 rows are KhatmahPlan entries shown with the juz layout, and type 1 rows are
 * SimplePlanSource suras. getKind must match the concrete class, or the cast in onBindViewHolder
 * throws.
 */
public class SuraJuzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Also cast to Context when sura rows are bound, so it must be a Context.
     */
    private final QuranIndexSuraJuzFragment.QuranIndexListener listener;
    private List<PlanSource> items = new ArrayList<>();
    /**
     * Null until setKhatmah is called; click handlers pass whatever it holds at click time, null
     * included.
     */
    private Khatamh khatmah;


    public SuraJuzAdapter(Context context, List<PlanSource> items, QuranIndexSuraJuzFragment.QuranIndexListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

    }

    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so RecyclerView never asks for a view type or a bind while
        // it is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The kind drives both the layout chosen in onCreateViewHolder and the branch and cast in
        // onBindViewHolder.
        return items.get(position).getKind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.juz_item, parent, false);
            return new JuzViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sura_item, parent, false);
        return new SuraViewHolder(view);


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            JuzViewHolder juzHolder = ((JuzViewHolder) holder);
            juzHolder.juz = (KhatmahPlan) items.get(position);

            // getStartIndex picks the marker image, and getEndIndex is the number printed on
            // quarter-0 rows.
            int quarter = juzHolder.juz.getStartIndex();
            int hizb = juzHolder.juz.getEndIndex();
            String text = juzHolder.juz.getSource().text;
            // Suras are numbered from 1 and the array from 0, so sura 1 reads element 0; a sura of
            // 0 would throw.
            String soraName = context.getResources().getStringArray(R.array.sura_names)[juzHolder.juz.getSource().sura - 1];
            // The empty-string concatenation turns the int page into the String that
            // setLocalizedText takes.
            String page = juzHolder.juz.getSource().page + "";
            String ayah = context.getString(R.string.ayah) + " " + juzHolder.juz.getSource().ayah;

            boolean isVisible = false;
            int robDrawable = 0;
            // Quarter 0 shows the end index in robView with the r4 image, and the header is
            // visible for odd values only: end index 3 shows it and 4 hides it. Quarter 2 gives
            // r2, quarter 3 gives r3 and any other value, such as 1, gives r1. Those rows clear
            // the number and hide the header, because isVisible stays false.
            if (quarter == 0) {
                // the header is shown only on every second number
                isVisible = hizb % 2 == 1;
                LocalizedText.setLocalizedText(context, juzHolder.robView, juzHolder.juz.getEndIndex() + "");
                robDrawable = R.drawable.r4;
            } else {
                if (quarter == 2) {
                    robDrawable = R.drawable.r2;
                } else if (quarter == 3) {
                    robDrawable = R.drawable.r3;
                } else {
                    robDrawable = R.drawable.r1;
                }
                // Cleared because a recycled holder may still show the number from an earlier
                // quarter-0 row.
                juzHolder.robView.setText("");
            }

            juzHolder.robImageView.setImageDrawable(ContextCompat.getDrawable(context, robDrawable));


            // A null text shows the spinner in its place; the row switches to the text only when
            // it is bound again after getSource().text is set.
            if (text != null) {
                setViewVisible(juzHolder.loadingView, false);
                setViewVisible(juzHolder.suraTextView, true);
                juzHolder.suraTextView.setText(text);
            } else {
                setViewVisible(juzHolder.loadingView, true);
                setViewVisible(juzHolder.suraTextView, false);
            }
            juzHolder.suraNameView.setText(soraName + " , " + ayah);
            LocalizedText.setLocalizedText(context, juzHolder.pageView, page);
            juzHolder.juzHeader.setText(PageLookup.getJuzName(context, juzHolder.juz.getJuzNumber(), true));
            // Even positions get white and odd ones juz_leaf_color, applied to the body view
            // rather than the whole row.
            juzHolder.itemBody.setBackgroundColor(ContextCompat.getColor(context, position % 2 == 0 ? android.R.color.white : R.color.juz_leaf_color));
            setViewVisible(juzHolder.itemHeader, isVisible);

            juzHolder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Casts the holder again and reads juz at click time, so a recycled holder
                        // reports the plan it was last bound to.
                        listener.onIndexItemSelected(khatmah, ((JuzViewHolder) holder).juz);
                    }
                }
            });
        } else if (getItemViewType(position) == 1) {
            SuraViewHolder suraHolder = ((SuraViewHolder) holder);
            suraHolder.item = (SimplePlanSource) items.get(position);
            // The page comes from getSource().page below.
            int sura = suraHolder.item.getSource().number;
            String pageTitle = context.getResources().getString(R.string.page);

            // The sura name is looked up with the listener as Context, while localization uses the
            // adapter's context.
            LocalizedText.setLocalizedText(context, suraHolder.suraName, PageLookup.getSuraName((Context) listener, sura, true));
            LocalizedText.setLocalizedText(context, suraHolder.pageNumber, pageTitle + " " + suraHolder.item.getSource().page);
            LocalizedText.setLocalizedText(context, suraHolder.suraDetails, suraHolder.item.getSource().details);
            suraHolder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onIndexItemSelected(khatmah, ((SuraViewHolder) holder).item);
                    }
                }
            });
            // Same even/odd alternation as juz rows, but on the whole row and with
            // list_background_color.
            suraHolder.rowView.setBackgroundColor(position % 2 == 0 ? this.context.getResources().getColor(android.R.color.white) : this.context.getResources().getColor(R.color.list_background_color));
        }

    }

    /**
     * Read by the click handlers at click time, so a new value applies to rows already on screen
     * without rebinding.
     */
    public void setKhatmah(Khatamh khatmah) {
        this.khatmah = khatmah;
    }

    /**
     * Replaces the list by reference without notifying; the caller must call notifyDataSetChanged.
     */
    public void setItems(List<PlanSource> items) {
        this.items = items;
    }

    public class JuzViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final TextView juzHeader;
        public final RelativeLayout itemBody;
        public final RelativeLayout itemHeader;
        public final ImageView robImageView;
        /**
         * Set on each bind and read back by the row's click handler.
         */
        public KhatmahPlan juz;
        private final TextView suraTextView;
        private final TextView suraNameView;
        private final TextView pageView;
        private final TextView robView;
        private final ProgressBar loadingView;

        public JuzViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            juzHeader = (TextView) rowView.findViewById(R.id.juz_header);
            suraTextView = (TextView) rowView.findViewById(R.id.sura_text_textview);
            suraNameView = (TextView) rowView.findViewById(R.id.sura_name_textview);
            pageView = (TextView) rowView.findViewById(R.id.page_textview);
            robView = (TextView) rowView.findViewById(R.id.rob_textview);
            robImageView = ((ImageView) rowView.findViewById(R.id.rob_imageview));
            itemBody = ((RelativeLayout) rowView.findViewById(R.id.item_body));
            itemHeader = ((RelativeLayout) rowView.findViewById(R.id.item_header));
            loadingView = ((ProgressBar) rowView.findViewById(R.id.loading_text_progressbar));
            pageView.setTypeface(ArabicText.getTypefaceForStyle(false));
            suraNameView.setTypeface(ArabicText.getTypefaceForStyle(false));
            suraTextView.setTypeface(ArabicText.getTypefaceForStyle(false));
            juzHeader.setTypeface(ArabicText.getTypefaceForStyle(false));
            robView.setTypeface(ArabicText.getTypefaceForStyle(false));

        }


    }

    public class SuraViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final TextView suraName;
        public final TextView suraDetails;
        public final TextView pageNumber;
        public SimplePlanSource item;

        public SuraViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            suraName = (TextView) rowView.findViewById(R.id.sura_name);
            suraDetails = (TextView) rowView.findViewById(R.id.sura_details);
            pageNumber = (TextView) rowView.findViewById(R.id.page_number);

            suraName.setTypeface(ArabicText.getTypefaceForStyle(false));
            suraDetails.setTypeface(ArabicText.getTypefaceForStyle(false));
            pageNumber.setTypeface(ArabicText.getTypefaceForStyle(false));
        }


    }
}
