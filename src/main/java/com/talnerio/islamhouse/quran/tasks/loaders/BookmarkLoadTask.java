/*
 * Loads every bookmark off the main thread and passes the list to the listener on the main thread.
 * If no listener is set by the time the task finishes, the result is dropped.
 */
package com.talnerio.islamhouse.quran.tasks.loaders;

import android.os.AsyncTask;

import com.garvitor.framework.android.app.AbstractApplication;
import com.talnerio.islamhouse.quran.database.Bookmark;
import com.talnerio.islamhouse.quran.database.MarksManager;

import java.util.List;

/**
 * Reads all bookmarks in the background and hands the list (an ArrayList) to the listener.
 */
public class BookmarkLoadTask extends AsyncTask<Void, Void, List<Bookmark>> {
    private OnBookmarksLoadedListener listener;

    public interface OnBookmarksLoadedListener {
        void showBookmarks(List<Bookmark> bookmarks);
    }

    public void setListener(OnBookmarksLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Bookmark> doInBackground(Void... params) {
        // A new manager is opened for each run and closed in the finally block, so it is released
        // even when getBookmarks throws.
        MarksManager marks = new MarksManager(AbstractApplication.getApplication());
        try {
            return marks.getBookmarks();
        } finally {
            marks.close();
        }
    }

    @Override
    protected void onPostExecute(List<Bookmark> bookmarks) {
        // The listener may still be unset, because setListener is optional and can be called after
        // execute.
        if (listener != null) {
            listener.showBookmarks(bookmarks);
        }
    }
}
