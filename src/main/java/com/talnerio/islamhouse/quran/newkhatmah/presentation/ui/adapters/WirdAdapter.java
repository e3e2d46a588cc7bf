/*
 * Lists a khatmah's wirds, each a range of Quran pages, as rows with a numbered title, the juz and
 * page where the range starts and ends, and the sura and ayah at each end. onBindViewHolder uses
 * PageLookup to turn the wird's first and last pages into page bounds, juz numbers and sura names,
 * and formats numbers with LocalizedText. A row click sends the wird's first page to the
 * WirdListener. That listener is the Context itself, so the Context passed in must implement
 * WirdListener.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;

import java.util.ArrayList;
import java.util.List;

public class WirdAdapter extends RecyclerView.Adapter<WirdAdapter.WirdViewHolder> {

    private final WirdListener listener;
    private final Context context;
    /**
     * Held by reference; getItemCount calls size() on it, so it must not be null.
     */
    private List<Wird> wirds;

    public WirdAdapter(Context context, Khatamh khatamh, ArrayList<Wird> wirdslist) {
        this.wirds = wirdslist;
        // The cast throws ClassCastException when the context does not implement WirdListener.
        this.listener = (WirdListener) context;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final WirdViewHolder holder, int position) {
        holder.wird = wirds.get(position);

        // The bounds of the first page supply the start sura and ayah, and the bounds of the last
        // page supply the end ones.
        Integer[] startPositionData = PageLookup.getPageBounds(holder.wird.getFirstPage());
        Integer[] endPositionData = PageLookup.getPageBounds(holder.wird.getLastPage());

        // The code passes indices 0 and 2 to getSuraName and prints indices 1 and 3 after the ayah
        // label.
        int startAyah = startPositionData[1];
        int startSura = startPositionData[0];
        int endAyah = endPositionData[3];
        int endSura = endPositionData[2];
        final String startSuraName = PageLookup.getSuraName(context, startSura, true);
        final String endSuraName = PageLookup.getSuraName(context, endSura, true);

        final String key = wirds.get(position).getIndex() + "";
        // The index is turned into decimal text, its first three characters are dropped and the
        // rest is parsed and raised by one: index 1004 gives "1004", then "4", then 5. parseInt
        // runs first, so + 1 is integer addition before + "" makes a string. An index of exactly
        // three digits leaves "", which makes parseInt throw NumberFormatException, and a shorter
        // one makes substring throw.
        final String wirdNumber = Integer.parseInt(key.substring(3)) + 1 + "";
        holder.title.setText(context.getString(R.string.iso_wird) + " " + wirdNumber);
        // The start line shows the juz of the first page and then the page itself; the end line
        // below does the same for the last page.
        holder.fromJuzPage.setText(context.getString(R.string.juz) + " " + LocalizedText.formatNumber(context, PageLookup.getJuzForPage(holder.wird.getFirstPage())) +
                " | " + this.context.getString(R.string.quran_page) + " " + LocalizedText.formatNumber(context, holder.wird.getFirstPage()));
        holder.fromAyahStart.setText(startSuraName + " | " + this.context.getString(R.string.quran_ayah) + " " + LocalizedText.formatNumber(context, startAyah));
        holder.juzPage.setText(context.getString(R.string.juz) + " " + LocalizedText.formatNumber(context, PageLookup.getJuzForPage(wirds.get(position).getLastPage())) +
                " | " + this.context.getString(R.string.quran_page) + " " + LocalizedText.formatNumber(context, wirds.get(position).getLastPage()));
        holder.toAyahStart.setText(endSuraName + " | " + this.context.getString(R.string.quran_ayah) + " " + LocalizedText.formatNumber(context, endAyah));
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Only the first page is sent; the khatmah argument is always null from this
                    // adapter.
                    listener.onWirdClick(null, holder.wird.getFirstPage());
                }
            }
        });
        // Even positions are white and odd ones list_background_color, reset on every bind for
        // recycled rows.
        holder.rowView.setBackgroundColor(position % 2 == 0 ? this.context.getResources().getColor(android.R.color.white) : this.context.getResources().getColor(R.color.list_background_color));

    }

    @Override
    public int getItemCount() {
        return wirds.size();
    }

    @Override
    public WirdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wird_row, parent, false);

        return new WirdViewHolder(view);
    }


    /**
     * Implemented by the Context passed to the constructor, which is cast to this type.
     */
    public interface WirdListener {
        void onWirdClick(Khatamh khatmah, int page);
    }

    public class WirdViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final TextView fromAyahStart;
        public final TextView title;
        public final TextView fromJuzPage;
        private final TextView juzPage;
        private final TextView toAyahStart;
        public Wird wird;

        public WirdViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            title = (TextView) rowView.findViewById(R.id.wird_title);
            fromAyahStart = (TextView) rowView.findViewById(R.id.from_ayah_start_Textview);
            fromJuzPage = (TextView) rowView.findViewById(R.id.from_juz_pageTextview);
            toAyahStart = (TextView) rowView.findViewById(R.id.to_ayah_start_Textview);
            juzPage = (TextView) rowView.findViewById(R.id.juz_pageTextview);
            title.setTypeface(ArabicText.getTypefaceForStyle(false));
            fromAyahStart.setTypeface(ArabicText.getTypefaceForStyle(false));
            fromJuzPage.setTypeface(ArabicText.getTypefaceForStyle(false));
            toAyahStart.setTypeface(ArabicText.getTypefaceForStyle(false));
            juzPage.setTypeface(ArabicText.getTypefaceForStyle(false));
            ((TextView) this.rowView.findViewById(R.id.startWithTV)).setTypeface(ArabicText.getTypefaceForStyle(false));
            ((TextView) this.rowView.findViewById(R.id.endWithTV)).setTypeface(ArabicText.getTypefaceForStyle(false));
        }


    }
}
