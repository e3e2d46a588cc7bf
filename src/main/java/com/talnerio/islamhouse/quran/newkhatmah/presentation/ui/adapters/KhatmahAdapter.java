/*
 * Shows Khatamh entries as buttons, using each entry's pace as its view type: paces 1, 2 and 3 get
 * their own icon, background and padding, and pace 4 uses the not_added layout and is visible only
 * when expanded. When collapsed, the list runs up to and including the first pace 3 entry, and
 * toggleExpanded switches between that and the full list. Clicks forward the view, this adapter
 * and the position to the listener. release empties the adapter, after which other calls that read
 * the list fail.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.util.ArabicText;

import java.util.ArrayList;

public class KhatmahAdapter extends RecyclerView.Adapter<KhatmahAdapter.KhatmahViewHolder> {
    private final Context context;
    /**
     * Starts collapsed; toggleExpanded flips it, and onBindViewHolder reads it to show or hide
     * pace 4 rows.
     */
    private boolean expanded = false;
    private final OnKhatmahClickListener listener;
    private ArrayList<Khatamh> khatmahs = new ArrayList<>();
    /**
     * The default of 2 is always replaced in the constructor by computeVisibleCount.
     */
    private int visibleCount = 2;

    public interface OnKhatmahClickListener {
        public void onKhatmahClick(View view, KhatmahAdapter khatmahAdapter, int position);
    }

    public KhatmahAdapter(Context context, OnKhatmahClickListener listener, ArrayList<Khatamh> items) {
        this.context = context;
        this.khatmahs = items;
        this.listener = listener;
        this.visibleCount = computeVisibleCount();
    }

    // Counts items up to and including the first one with pace 3
    private int computeVisibleCount() {
        // For paces [1, 2, 3, 4, 4] this returns 3. With no pace 3 it returns the full size, and a
        // null or empty list gives 0.
        int visible = 0;
        if (this.khatmahs != null && this.khatmahs.size() > 0) {
            for (int i = 0; i < this.khatmahs.size(); i++) {
                visible++;
                if (this.khatmahs.get(i).getPace() == 3) {
                    return visible;
                }
            }
        }
        return visible;
    }

    /**
     * Reports visibleCount rather than the list size, so only the first visibleCount entries are
     * bound.
     */
    public int getItemCount() {
        return this.visibleCount;
    }

    /**
     * The pace is used directly as the view type, and onCreateViewHolder picks the not_added
     * layout only for 4.
     */
    public int getItemViewType(int position) {
        return this.khatmahs.get(position).getPace();
    }

    public KhatmahViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KhatmahViewHolder(LayoutInflater.from(this.context).inflate(viewType == 4 ? R.layout.not_added_khatmah_item : R.layout.add_khatmah_item, parent, false));
    }

    /**
     * Returns true when no entry has pace 4, including for an empty list; a null list throws
     * NullPointerException.
     */
    public static boolean isAllAdded(ArrayList<Khatamh> khatmahs) {
        khatmahs.size();
        for (Khatamh khatma : khatmahs) {
            if (khatma.getPace() == 4) {
                return false;
            }
        }
        return true;
    }

    public void onBindViewHolder(KhatmahViewHolder holder, final int position) {
        Khatamh k = this.khatmahs.get(position);
        // This boolean resource decides which side gets the icon and the larger padding: with
        // true, the icon goes on the right.
        boolean legacyGravity = this.context.getResources().getBoolean(R.bool.isGravityLeft);
        int textStartPadding;
        int textEndPadding = (int) this.context.getResources().getDimension(R.dimen.header_bottom_margin);
        int textTopBottomPadding = (int) this.context.getResources().getDimension(R.dimen.textPadding);
        // free_read is the reference width. Each icon is offset by half of the difference between
        // the reference width and its own width, so narrower icons line up with it; a reference of
        // 48 and an icon of 40 give 4.
        Drawable drawable = ContextCompat.getDrawable(this.context, R.mipmap.free_read);
        switch (getItemViewType(position)) {
            case 1:
                Drawable icon = ContextCompat.getDrawable(this.context, R.mipmap.free_read);
                int freeReadPadding = (drawable.getIntrinsicWidth() - icon.getIntrinsicWidth()) / 2;
                textStartPadding = (int) this.context.getResources().getDimension(R.dimen.header_bottom_margin);
                // Without legacy gravity, the left padding is the offset plus the start margin and
                // the right padding is the plain end margin; with legacy gravity, the two are
                // swapped.
                holder.actionButton.setPadding(legacyGravity ? textEndPadding : freeReadPadding + textStartPadding, textTopBottomPadding, legacyGravity ? freeReadPadding + textStartPadding : textEndPadding, textTopBottomPadding);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.green_fill_border));
                Button button = holder.actionButton;
                // Exactly one of the left and right slots receives the icon, and the other gets
                // null.
                Drawable drawable2 = legacyGravity ? null : icon;
                if (!legacyGravity) {
                    icon = null;
                }
                button.setCompoundDrawables(drawable2, null, icon, null);
                break;
            case 2:
                Drawable icon2 = ContextCompat.getDrawable(this.context, R.mipmap.continue_read);
                int continueReadPadding = (drawable.getIntrinsicWidth() - icon2.getIntrinsicWidth()) / 2;
                textStartPadding = (int) this.context.getResources().getDimension(R.dimen.header_bottom_margin);
                holder.actionButton.setPadding(legacyGravity ? textEndPadding : continueReadPadding + textStartPadding, textTopBottomPadding, legacyGravity ? continueReadPadding + textStartPadding : textEndPadding, textTopBottomPadding);
                icon2.setBounds(0, 0, icon2.getIntrinsicWidth(), icon2.getIntrinsicHeight());
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.black_blue_fill_border));
                Button button2 = holder.actionButton;
                Drawable drawable3 = legacyGravity ? null : icon2;
                if (!legacyGravity) {
                    icon2 = null;
                }
                button2.setCompoundDrawables(drawable3, null, icon2, null);
                break;
            case 3:
                Drawable icon3 = ContextCompat.getDrawable(this.context, R.mipmap.khatma);
                int khatmahPadding = (drawable.getIntrinsicWidth() - icon3.getIntrinsicWidth()) / 2;
                textStartPadding = (int) this.context.getResources().getDimension(R.dimen.header_bottom_margin);
                holder.actionButton.setPadding(legacyGravity ? textEndPadding : khatmahPadding + textStartPadding, textTopBottomPadding, legacyGravity ? khatmahPadding + textStartPadding : textEndPadding, textTopBottomPadding);
                icon3.setBounds(0, 0, icon3.getIntrinsicWidth(), icon3.getIntrinsicHeight());
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.blue_fill_border));
                Button button3 = holder.actionButton;
                Drawable drawable4 = legacyGravity ? null : icon3;
                if (!legacyGravity) {
                    icon3 = null;
                }
                button3.setCompoundDrawables(drawable4, null, icon3, null);
                break;
            case 4:
                // Pace 4 rows are GONE while collapsed and VISIBLE once expanded.
                if (this.expanded) {
                    holder.itemRoot.setVisibility(View.VISIBLE);
                } else {
                    holder.itemRoot.setVisibility(View.GONE);
                }
                break;
        }
        holder.actionButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        // The title is trimmed before display; a null title throws NullPointerException.
        holder.actionButton.setText(k.getTitle().trim());
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is the one from this bind, not a value re-read when the click
                // happens.
                KhatmahAdapter.this.listener.onKhatmahClick(view, KhatmahAdapter.this, position);
            }
        });
    }

    class KhatmahViewHolder extends RecyclerView.ViewHolder {
        Button actionButton;
        View itemRoot;

        public KhatmahViewHolder(View view) {
            super(view);
            this.itemRoot = view;
            // Both row layouts must contain add_khatmah_item, or setTypeface here throws
            // NullPointerException.
            this.actionButton = (Button) view.findViewById(R.id.add_khatmah_item);
            this.actionButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        }
    }

    public ArrayList<Khatamh> getKhatmahs() {
        return this.khatmahs;
    }

    /**
     * Leaves khatmahs null and the count at 0, so getKhatmahs then returns null, and
     * toggleExpanded or isAllAdded on that list throws.
     */
    public void release() {
        this.khatmahs.clear();
        this.khatmahs = null;
        this.visibleCount = 0;
    }

    /**
     * Only changes the count and the flag without notifying, so the caller must refresh the list
     * afterwards.
     */
    public void toggleExpanded() {
        this.expanded = !this.expanded;
        if (this.expanded) {
            this.visibleCount = this.khatmahs.size();
        } else {
            this.visibleCount = computeVisibleCount();
        }
    }
}
