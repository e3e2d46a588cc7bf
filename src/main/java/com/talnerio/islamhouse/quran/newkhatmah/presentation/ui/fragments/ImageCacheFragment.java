/*
 * Holds a shared LruCache of BitmapDrawable in a fragment with no view that is retained across
 * configuration changes, so cached images outlive activity recreation. getOrCreate returns the
 * instance registered under a fixed tag, or adds a new one.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ImageCacheFragment extends Fragment {

    /**
     * Nothing here creates the cache, so callers must assign it before use and check for null.
     */
    public androidx.collection.LruCache<String, BitmapDrawable> imageCache;

    public static ImageCacheFragment getOrCreate(FragmentManager fm) {
        ImageCacheFragment f = (ImageCacheFragment) fm.findFragmentByTag("ImageCacheFragment");
        if (f == null) {
            f = new ImageCacheFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(f, "ImageCacheFragment");
            // commit only schedules the add, so findFragmentByTag sees this instance once the
            // transaction has run.
            ft.commit();
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep this fragment across configuration changes
        setRetainInstance(true);
    }


}
