/*
 * Lists text items with a checked or unchecked icon beside each one, plus an optional per-row
 * download image. Selection and download flags are parallel arrays indexed by list position.
 * getView renders each row from these arrays. setSelected and setDownloadStates replace an array
 * and then redraw the list. The icon's side comes from the isGravityLeft resource, and the text
 * uses the Arabic typeface through LocalizedText.
 */
package com.talnerio.islamhouse.quran.search.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;

import java.util.Arrays;
import java.util.List;

public class CheckableListAdapter extends ArrayAdapter<CharSequence> {
    private List<CharSequence> items;
    private LayoutInflater inflater;
    private int layoutResId;
    private Drawable selectedIcon;
    private final Drawable normalIcon;
    /**
     * There is one flag per item, sized from the item list at construction. The list must
     * therefore keep its length, which holds for the fixed-size lists the factory methods build.
     */
    private boolean[] selectedStates;
    /**
     * A value of 1 at a position shows that row's download image. Every entry starts at 0.
     */
    private int[] downloadStates;

    /**
     * Constructor
     */
    public CheckableListAdapter(Context context, int viewResourceId,
                                List<CharSequence> items, Drawable selectedIcon, Drawable normalIcon) {
        super(context, viewResourceId, items);

        this.inflater = LayoutInflater.from(context);
        this.layoutResId = viewResourceId;
        this.items = items;

        // Init resources
        Resources res = context.getResources();

        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;

        res.getColor(R.color.dialog_item_selected);
        res.getColor(R.color.dialog_item_normal);

        selectedStates = new boolean[this.items.size()];
        downloadStates = new int[this.items.size()];
    }

    private View bindView(int position, View convertView, ViewGroup parent, int viewResourceId) {
        View view = null;
        // Reuses the recycled row when one is offered and inflates a new one only otherwise.
        if (convertView == null) {
            view = inflater.inflate(viewResourceId, parent, false);
        } else {
            view = convertView;
        }

        // The row layout must contain android.R.id.text1.
        TextView tv = view.findViewById(android.R.id.text1);
        tv.setTypeface(ArabicText.getTypefaceForStyle(true));
        CharSequence text = getItem(position);
        LocalizedText.setText(getContext(), tv, text.toString());

        boolean gravityLeft = getContext().getResources().getBoolean(R.bool.isGravityLeft);
        // The icon goes to the right when isGravityLeft is true and to the left otherwise. For
        // example, with gravityLeft true and the row selected, left is null and right is
        // selectedIcon.
        Drawable leftDrawable = selectedStates[position]
                ? (gravityLeft ? null : selectedIcon)
                : (gravityLeft ? null : normalIcon);

        Drawable rightDrawable = selectedStates[position]
                ? (gravityLeft ? selectedIcon : null)
                : (gravityLeft ? normalIcon : null);

        // Change to check box icon
        tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);

        ImageView downloadImageView = view.findViewById(R.id.downloadImageView);
        // The download image is optional, so layouts without downloadImageView simply skip this
        // step.
        if (downloadImageView != null) {
            // An empty array counts as no downloads. A non-empty array must have an entry for
            // every visible position.
            if (downloadStates != null && downloadStates.length > 0
                    && downloadStates[position] == 1) {
                downloadImageView.setVisibility(View.VISIBLE);
            } else {
                downloadImageView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Loads string array resources and creates new instance
     */
    public static CheckableListAdapter createFromResource(Context context, int stringArrayResId, int viewResId, Drawable selectedIcon, Drawable normalIcon) {
        Resources res = context.getResources();
        CharSequence[] items = res.getTextArray(stringArrayResId);
        // Arrays.asList gives a fixed-size list backed by the resource array.
        return new CheckableListAdapter(context, viewResId, Arrays.asList(items), selectedIcon, normalIcon);
    }

    public static CheckableListAdapter createFromArray(Context context, CharSequence[] items, int viewResId, Drawable selectedIcon, Drawable normalIcon) {
        return new CheckableListAdapter(context, viewResId, Arrays.asList(items), selectedIcon, normalIcon);
    }

    public void setSelected(int item, boolean checked) {
        // Allocating a new array clears every earlier check, so at most one item is checked.
        // Passing false leaves none checked.
        selectedStates = new boolean[items.size()];
        selectedStates[item] = checked;
        notifyDataSetChanged();
    }

    public void setDownloadStates(int[] states) {
        // The array is stored as passed, and later changes to it show up on the next redraw.
        downloadStates = states;
        notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, layoutResId);
    }
}
