/*
 * Turns a coordinate-database tag and a page number into an image URL and starts an asynchronous
 * display into the given HighlightingImageView through the process-wide Universal Image Loader
 * instance. Each target is kept in a list until its load completes, so release can cancel the
 * loads still pending. When a load completes, the listener looks up the fragment in the hosting
 * activity's content slot; if it is a PagerFragment, the listener gives it the bitmap as that
 * page's background.
 */
package com.talnerio.islamhouse.quran.reader.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads page images from the download server: base + "width_W/pageNNN.png", W being the width of
 * the coordinate database named by the tag ("ayahinfo_W.db"). Images are decoded at full size so
 * their pixels match the page coordinates.
 */
public class PageImageLoader {
    /**
     * Used for the base URL, the resources of the background drawable, and finding the hosting
     * activity's fragments.
     */
    private final Context context;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    /**
     * Views whose loads have been started; a completed load removes its view, and release cancels
     * and clears the rest.
     */
    private final List<HighlightingImageView> targets = new ArrayList<>();

    public PageImageLoader(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton that must be initialised once before displayImage is called;
        // the application context keeps it from holding on to an activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    public void loadPage(String dataSourceTag, int page, HighlightingImageView target) {
        // The width sits between the first '_' and the first '.'; for example, "ayahinfo_1024.db"
        // gives substring(9, 13) = "1024". The tag must contain an '_' before a '.'.
        String width = dataSourceTag.substring(dataSourceTag.indexOf('_') + 1, dataSourceTag.indexOf('.'));
        // Page 7 gives base + "width_1024/page007.png".
        String url = FileUtils.getBaseUrl(context) + "width_" + width + "/"
                + String.format(Locale.US, "page%03d.png", page);
        // The target is recorded before the display starts, so a release call made mid-load can
        // still cancel it.
        targets.add(target);
        imageLoader.displayImage(url, target, options, new PageListener(page));
    }

    public void release() {
        for (HighlightingImageView target : targets) {
            imageLoader.cancelDisplayTask(target);
        }
        targets.clear();
    }

    /**
     * Hands a loaded page to the reader, which hides the spinners of the page and its neighbours.
     */
    private class PageListener implements ImageLoadingListener {
        /**
         * Kept for each request so the completion callback can say which page the bitmap belongs
         * to.
         */
        private final int page;

        PageListener(int page) {
            this.page = page;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The view handed to the callback is the target from loadPage, so this takes it off
            // the pending list.
            targets.remove(view);
            // The bitmap is passed on only when the context is a FragmentActivity whose content
            // slot holds a PagerFragment; otherwise it goes no further.
            if (context instanceof FragmentActivity) {
                Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager()
                        .findFragmentById(R.id.content_fragment);
                if (fragment instanceof PagerFragment) {
                    ((PagerFragment) fragment).setBackground(
                            new BitmapDrawable(context.getResources(), loadedImage), page);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
