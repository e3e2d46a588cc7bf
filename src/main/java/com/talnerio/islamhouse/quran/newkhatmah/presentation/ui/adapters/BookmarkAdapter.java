/*
 * Binds a list of Bookmark records to bookmark_row rows, each showing the sura name, the page that
 * holds the bookmarked ayah and an ayah description from PageLookup. onCreateViewHolder inflates a
 * row, and its holder caches the three text views with the shared typeface. onBindViewHolder fills
 * them and forwards clicks and long clicks to a BookmarkListener. The list is held by reference
 * and can be swapped with setItems or clear, and neither of these notifies the RecyclerView, so
 * the caller must request a refresh afterwards.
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
import com.talnerio.islamhouse.quran.database.Bookmark;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
    private final BookmarkListener listener;
    private final Context context;
    /**
     * Not final so that setItems and clear can replace it; getItemCount calls size() on it, so it
     * must not be null.
     */
    private List<Bookmark> bookmarks;

    public BookmarkAdapter(Context context, List<Bookmark> bookmarks, BookmarkListener listener) {
        this.bookmarks = bookmarks;
        this.listener = listener;
        this.context = context;

    }

    @Override
    public void onBindViewHolder(final BookmarkViewHolder holder, int position) {
        // Stored on the holder so both click listeners read the bookmark bound at click time; a
        // recycled holder rebound to another position therefore reports its new bookmark.
        holder.bookmark = bookmarks.get(position);
        // The page shown below is looked up from sura and ayah.
        int sura = holder.bookmark.sura;
        String pageTitle = context.getResources().getString(R.string.page);

        LocalizedText.setLocalizedText(context, holder.suraName, PageLookup.getSuraName(context, sura, true));
        LocalizedText.setLocalizedText(context, holder.pageNumber, pageTitle + " " + PageLookup.getPageForSuraAyah(holder.bookmark.sura, holder.bookmark.ayah));
        holder.suraDetails.setText(PageLookup.getAyahDescription(context, holder.bookmark.sura, holder.bookmark.ayah));

        // Each bind installs a new listener object in place of the previous one; with a null
        // listener the click does nothing.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookmarkClick(holder.bookmark);
                }
            }
        });

        holder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onBookmarkLongClick(holder.bookmark);
                // Consumed, so releasing the touch does not also fire the click listener.
                return true;
            }
        });
        // Even positions get white and odd ones list_background_color, so rows 0, 1, 2 come out
        // white, shaded, white. It is set on every bind because a recycled row keeps the color of
        // its previous position.
        holder.rowView.setBackgroundColor(position % 2 == 0 ? this.context.getResources().getColor(android.R.color.white) : this.context.getResources().getColor(R.color.list_background_color));

    }

    /**
     * Swaps the list by reference without notifying; the caller must call notifyDataSetChanged for
     * the rows to change.
     */
    public void setItems(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_row, parent, false);

        return new BookmarkViewHolder(view);

    }

    // Clear adapter
    public void clear() {
        // The adapter gets a fresh empty list and the list given to the constructor or setItems is
        // left untouched; no notify follows, so visible rows stay until the caller refreshes.
        bookmarks = null;
        bookmarks = new ArrayList<Bookmark>();
    }

    /**
     * Implemented by the screen that owns the list; both callbacks receive the Bookmark of the row
     * that was touched.
     */
    public interface BookmarkListener {
        void onBookmarkClick(Bookmark bookmark);
        void onBookmarkLongClick(Bookmark bookmark);

    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final TextView suraName;
        public final TextView suraDetails;
        public final TextView pageNumber;
        public Bookmark bookmark;

        public BookmarkViewHolder(View rowView) {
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
