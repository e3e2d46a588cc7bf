/*
 * Backs an expandable list of search hits grouped by sura. suraNumbers gives the group order, and
 * versesBySura maps each sura number to its results. Group rows show the sura image, and child
 * rows show the verse text, ayah number, sura name and page number. setData swaps both collections
 * at once and refreshes. Group ids are sura numbers and child ids are positions, which is what
 * hasStableIds relies on.
 */
package com.talnerio.islamhouse.quran.search.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.search.model.SearchResult;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;
import com.talnerio.islamhouse.quran.util.SuraImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultsAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Maps a group position to its sura number.
     */
    private ArrayList<Integer> suraNumbers;
    /**
     * Keyed by sura number, each entry holding that sura's results in display order.
     */
    private HashMap<Integer, ArrayList<SearchResult>> versesBySura;
    private final Context context;

    /**
     * Constructor
     *
     * @param context
     */
    public SearchResultsAdapter(Context context, ArrayList<Integer> suraNumbers, HashMap<Integer, ArrayList<SearchResult>> versesBySura) {
        this.inflater = LayoutInflater.from(context);
        this.suraNumbers = suraNumbers;
        this.versesBySura = versesBySura;
        this.context = context;
    }

    /**
     * Both references are kept as passed, without copying, and must describe the same suras.
     */
    public void setData(ArrayList<Integer> suraNumbers, HashMap<Integer, ArrayList<SearchResult>> versesBySura) {
        this.suraNumbers = suraNumbers;
        this.versesBySura = versesBySura;
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public SearchResult getChild(int groupPosition, int childPosition) {
        // Returns null when either collection is unset or the sura has no entry in the map.
        if (versesBySura != null && suraNumbers != null) {
            int sura = suraNumbers.get(groupPosition);
            List<SearchResult> verses = versesBySura.get(sura);
            // childPosition must be below the size of that sura's list.
            return verses == null ? null : verses.get(childPosition);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the recycled row when possible.
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.search_result_verse, parent, false);
        } else {
            view = convertView;
        }

        TextView title = view.findViewById(R.id.txt_item_title);
        TextView verseNum = view.findViewById(R.id.txt_verse_no);
        TextView suraName = view.findViewById(R.id.txt_item_sura);
        TextView pageNum = view.findViewById(R.id.txt_page_no);

        // Its fields are read directly below, so a null result here would fail.
        SearchResult verse = getChild(groupPosition, childPosition);

        // Set typeface for title
        title.setTypeface(ArabicText.getTypefaceForStyle(true));

        // Set quran verse text
        title.setText(Html.fromHtml(verse.text));

        // Set quran verse number
        String verseLabel = context.getResources().getString(R.string.quran_ayah);
        // The ayah number is turned into display text through LocalizedText before the label is
        // prefixed.
        String localizedVerse = LocalizedText.formatNumber(context, verse.ayah);
        verseNum.setText(verseLabel + " " + localizedVerse);

        // Set quran sura name
        String[] suraNames = context.getResources().getStringArray(R.array.sura_names);
        // Sura numbers are 1-based while the array is 0-based. For example, sura 2 reads
        // sura_names[1].
        suraName.setText(context.getResources()
                .getString(R.string.quran_sura) + " " + suraNames[verse.sura - 1]);

        // Set quran page number
        int pageNo = PageLookup.getPageForSuraAyah(verse.sura, verse.ayah);
        // The page number comes from PageLookup using the verse's sura and ayah, so it does not
        // depend on the search data.
        String pageLabel = context.getResources().getString(R.string.quran_page);
        String localizedPageNo = LocalizedText.formatNumber(context, pageNo);
        pageNum.setText(pageLabel + " " + localizedPageNo);

        // Only the title uses the style-true typeface. The three detail labels use the style-false
        // one.
        suraName.setTypeface(ArabicText.getTypefaceForStyle(false));
        verseNum.setTypeface(ArabicText.getTypefaceForStyle(false));
        pageNum.setTypeface(ArabicText.getTypefaceForStyle(false));

        return view;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 instead of failing when data is unset or the sura has no results.
        if (versesBySura != null && suraNumbers != null) {
            int sura = suraNumbers.get(groupPosition);
            List<SearchResult> verses = versesBySura.get(sura);
            return verses == null ? 0 : verses.size();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public ArrayList<SearchResult> getGroup(int groupPosition) {
        if (versesBySura != null && suraNumbers != null) {
            int sura = suraNumbers.get(groupPosition);
            return versesBySura.get(sura);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        // The count comes from the map size, but group positions index suraNumbers, so both
        // collections need the same number of suras.
        return versesBySura == null ? 0 : versesBySura.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Using the sura number keeps a group's id the same after setData reorders the groups.
        return suraNumbers.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The sura image is reset on every bind, so a recycled row never keeps the previous
            // group's image.
            convertView = inflater.inflate(R.layout.search_result_sura, parent, false);
        }

        ImageView suraImage = convertView.findViewById(R.id.img_item_sura);
        suraImage.setImageDrawable(SuraImages.getSuraImage(suraNumbers.get(groupPosition)));

        return convertView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.BaseExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Declared stable because group ids are sura numbers and child ids are positions within a
        // group.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every verse row can be selected.
        return true;
    }

}
