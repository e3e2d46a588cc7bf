/*
 * Shows the navigation drawer's menu entries as icon-and-label rows and tracks the current one
 * through the selected flag on each MainMenu.MenuItem. A row click updates the selection with
 * selectItem and then calls the NavigationListener with the entry and, when its pace is 1, the
 * first khatmah given to setKhatmahs. The listener is also cast to Context to load resources and
 * to build the progress dialog, so it must be an Android Context such as the hosting activity.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.NavigationDrawerFragment;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.util.ArabicText;

import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> implements KhatmahsView.KhatmahView {


    private final List<MainMenu.MenuItem> items;
    private final NavigationDrawerFragment.NavigationListener listener;
    /**
     * Null until setKhatmahs is called; the click handler checks for null and for an empty list
     * before reading it.
     */
    private List<Khatamh> khatmahs;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private Dialog progressDialog;

    public NavigationAdapter(List<MainMenu.MenuItem> items, NavigationDrawerFragment.NavigationListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showKhatmah(Khatamh item) {

    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatamh, boolean statuses) {

    }

    @Override
    public void onBindViewHolder(final NavigationViewHolder holder, final int position) {
        holder.entry = items.get(position);

        // The cast throws ClassCastException unless the listener is a Context.
        holder.icon.setImageDrawable(((Context) listener).getResources().getDrawable(holder.entry.iconId));
        holder.label.setText(((Context) listener).getResources().getString(items.get(position).titleId));
        // The handler uses the position captured at bind time and reads holder.entry when the
        // click happens.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click goes through only when the entry is not yet selected, except that
                // MARKS_INDEX goes through even when already selected. SHARING_INDEX reaches the
                // listener but leaves the current selection as it was.
                if (listener != null && (position == MainMenu.MARKS_INDEX || (holder.entry.selected == false))) {
                    if (position != MainMenu.SHARING_INDEX) {

                        selectItem(position);
                        notifyDataSetChanged();
                    }


                    // Only the first khatmah is checked: a list whose entries have paces 2 and 1
                    // sends null, because index 0 has pace 2.
                    if (khatmahs != null && khatmahs.size() > 0 && khatmahs.get(0).getPace() == 1) {
                        listener.onItemSelected(khatmahs.get(0), holder.entry);
                    } else {
                        listener.onItemSelected(null, holder.entry);
                    }
                }
            }
        });
        // The selected row gets tabsScrollColorFree and the others get transparent; this is set on
        // every bind because rows are recycled.
        holder.rowView.setBackgroundColor(holder.entry.selected ? ((Context) listener).getResources().getColor(R.color.tabsScrollColorFree) : ((Context) listener).getResources().getColor(android.R.color.transparent));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false);
        return new NavigationViewHolder(view);
    }


    public void setKhatmahs(List<Khatamh> khatmahs) {
        this.khatmahs = khatmahs;
    }

    /**
     * Leaves exactly one entry selected and changes the shared MenuItem objects. A position
     * outside the list clears every selection.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            MainMenu.MenuItem entry = items.get(i);
            if (position == i) {
                entry.selected = true;
            } else {
                entry.selected = false;
            }
        }
        notifyDataSetChanged();


    }


    @Override
    public void hideProgress() {
        // Returns quietly when no dialog was ever built or it is already hidden, so it may be
        // called at any time.
        if (progressDialog == null || !progressDialog.isShowing()) return;
        progressDialog.dismiss();

    }

    @Override
    public void showProgress() {
        if (progressDialog == null) {
            // Built with the listener as its Context; the isShowing check below keeps a second
            // call from showing it twice.
            progressDialog = new ProgressDialog((Context) listener);
        }
        if (progressDialog.isShowing()) return;
        progressDialog.show();

    }


    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView icon;
        public final TextView label;
        public MainMenu.MenuItem entry;

        public NavigationViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            icon = (ImageView) rowView.findViewById(R.id.icon);
            label = (TextView) rowView.findViewById(R.id.content);

            label.setTypeface(ArabicText.getTypefaceForStyle(false));
        }


    }
}
