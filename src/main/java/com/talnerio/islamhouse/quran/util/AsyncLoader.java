package com.talnerio.islamhouse.quran.util;

import android.os.AsyncTask;

/**
 * Background loader with main-thread delivery of its result.
 */
public abstract class AsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
