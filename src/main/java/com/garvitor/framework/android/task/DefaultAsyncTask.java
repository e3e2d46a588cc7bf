/*
 * AsyncTask base whose background step returns null unless a subclass overrides it. On completion,
 * onPostExecute hands the result to an optional TaskCallback. The other overrides only delegate to
 * AsyncTask.
 */
package com.garvitor.framework.android.task;

import android.os.AsyncTask;

public class DefaultAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
    protected TaskCallback<R> mCallback;

    @Override
    protected R doInBackground(P... params) {
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(R result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);

        // Only onRequestSuccess is called here. A cancelled task skips onPostExecute, so its
        // callback receives nothing.
        if (mCallback != null) {
            mCallback.onRequestSuccess(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(G... values) {
        super.onProgressUpdate(values);
    }

    /**
     * A null callback disables notification. It must be set before onPostExecute runs for the
     * result to be delivered.
     */
    public void setTaskCallback(TaskCallback<R> callback) {
        mCallback = callback;
    }
}
