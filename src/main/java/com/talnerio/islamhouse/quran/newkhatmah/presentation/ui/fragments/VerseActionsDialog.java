/*
 * Offers actions on one verse, given by surah and verse number and optionally a page, in a centred
 * transparent dialog: toggle a bookmark, copy or share the verse text, show tafsir or translation,
 * play its audio, and share a screenshot of the page. onClick routes each button, and most actions
 * reach the host's content fragment and act on it only when it is a PagerFragment. Copy and share
 * read the verse from the Arabic database on a background thread and finish on the UI thread.
 * Every close goes through the overridden dismiss.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.database.QuranDatabase;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.ui.widgets.MViewPager;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.ConnectivityHelper;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.garvitor.framework.android.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;

public class VerseActionsDialog extends Dialog implements View.OnClickListener {

    private Context     context;
    private int surahNumber;
    private int verseNumber;
    /**
     * Page to capture in screenshots; -1 means derive it from surah and verse.
     */
    private int pageIndex;

    static {
        new Callback() {};
    }

    /**
     * Reads one verse off the main thread, then either copies a formatted quote to the clipboard
     * or opens a share chooser with it.
     */
    protected class CopyOrShareTask extends AsyncTask<Void, Void, String> {

        private int verse, surah;
        private boolean copyToClipboard;

        public CopyOrShareTask(int surah, int verse, boolean toClipboard){
            this.surah = surah;
            this.verse = verse;
            this.copyToClipboard = toClipboard;
        }

        @Override
        protected String doInBackground(Void... params) {
            String verseText = null;
            try {
                QuranDatabase db = new QuranDatabase(context, "quran.ar.db");
                // The range starts and ends at the same verse, so at most one row is expected;
                // column index 2 of that row is taken as the text.
                Cursor result = db.getVerses(this.surah, this.verse, this.surah, this.verse, QuranDatabase.TEXT_TABLE);
                if (result.moveToFirst()) {
                    verseText = result.getString(2);
                }
                result.close();
                db.close();
            } catch(Exception e) {
                // the text stays null on failure
            }
            return verseText;
        }

        @Override
        protected void onPostExecute(final String verseText) {
            // A null text, from a missing row or any exception, makes the task do nothing, with no
            // message to the user.
            if(verseText != null && context != null) {
                // Builds the verse in parentheses, the surah name and verse number in brackets,
                // then the via string: for surah 2, verse 255 it reads "(text) [name : 255]"
                // followed by via_string.
                String verseTag = "("+verseText+") ["+PageLookup.getSuraName(context, surah, true) + " : " +
                        verse+"]" + context.getString(R.string.via_string);
                if(copyToClipboard) {
                    // This is the android.text ClipboardManager, whose setText takes plain text;
                    // the toast shows only when the service was found.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Sets the copied text.
                        clipboard.setText(verseTag);
                        Toast.makeText(context, context.getString(R.string.ayah_copied_popup), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, verseTag);
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_ayah)));
                }
            }
        }
    }

    public VerseActionsDialog(Context context, int page, int surah, int verse) {
        super(context, R.style.progress_dialog);
        // Fields are assigned before building the view, since createContentView reads the verse,
        // surah and context.
        this.context = context;
        this.surahNumber = surah;
        this.verseNumber = verse;
        this.pageIndex = page;

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = createContentView(inflater);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
            }
        });
    }

    private View createContentView(LayoutInflater inflater) {

        // Opened only to read the bookmark state and closed at the end of this method.
        MarksManager markManager = new MarksManager(inflater.getContext());
        View view = inflater.inflate(R.layout.dialog_verse_actions, null);

        int orientation = context.getResources().getConfiguration().orientation;

        // compute layout parameters depending on orientation
        int deviceWidth = DeviceUtils.getDisplayWidth(context);
        int deviceHeight = DeviceUtils.getDisplayHigh(context);

        // if in portrait - swap
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            deviceWidth = DeviceUtils.getDisplayHigh(context);
            deviceHeight = DeviceUtils.getDisplayWidth(context);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        // With x at 0 this is the full swapped width.
        params.width = deviceWidth - params.x * 2;
        params.height = deviceHeight / 3;

        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        getWindow().setAttributes(params);

        Button bookmark = view.findViewById(R.id.btn_bookmark);
        // MarksManager takes the verse before the surah, here and in updateBookmark; the icon
        // shows the current bookmark state.
        if(markManager.isBookmarked(this.verseNumber, this.surahNumber)) {
            Drawable dr = ContextCompat.getDrawable(context, R.mipmap.bookmark_page_active);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            bookmark.setCompoundDrawables(null, dr, null, null);
        } else {
            Drawable dr = ContextCompat.getDrawable(context, R.mipmap.bookmark_page_none_active);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            bookmark.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
        }
        bookmark.setOnClickListener(this);


        Button copy = view.findViewById(R.id.btn_copy);
        copy.setOnClickListener(this);

        Button tafsir = view.findViewById(R.id.btn_tafsir);
        tafsir.setOnClickListener(this);

        Button playSound = view.findViewById(R.id.btn_play_sound);
        playSound.setOnClickListener(this);

        Button takePhoto = view.findViewById(R.id.btn_take_photo);
        takePhoto.setOnClickListener(this);

        Button share = view.findViewById(R.id.btn_share);
        share.setOnClickListener(this);

        ImageView cancel = view.findViewById(R.id.btn_cancel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cancel.getLayoutParams();
        // Left margin comes from the dimension resource and top margin is half the close icon's
        // minimum width, so the offset follows the icon size.
        lp.setMargins((int) context.getResources().getDimension(R.dimen.translation_left_right_margin),
                context.getResources().getDrawable(R.mipmap.close).getMinimumWidth() / 2,
                0,
                0);
        cancel.setLayoutParams(lp);
        cancel.setOnClickListener(this);


        // All six buttons get the same typeface from ArabicText.
        bookmark.setTypeface(ArabicText.getTypefaceForStyle(false));
        copy.setTypeface(ArabicText.getTypefaceForStyle(false));
        tafsir.setTypeface(ArabicText.getTypefaceForStyle(false));
        playSound.setTypeface(ArabicText.getTypefaceForStyle(false));
        takePhoto.setTypeface(ArabicText.getTypefaceForStyle(false));
        share.setTypeface(ArabicText.getTypefaceForStyle(false));

        markManager.close();

        return view;
    }

    /**
     * Closes first, then acts on the pager. When the view mode setting is 1 it flips translation
     * visibility and asks the pager to refresh; otherwise it opens the tafsir panel at this verse.
     */
    private void openTafsir() {
        dismiss();
        Fragment contentFragment = ((HomeActivity)context).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (contentFragment != null && contentFragment instanceof PagerFragment) {
            if (AppSettings.getInstance().getViewMode() == 1) {
                AppSettings.getInstance().setTranslationVisible(!AppSettings.getInstance().isTranslationVisible());
                ((PagerFragment) contentFragment).notifyRefreshListener();
            } else {
                ((PagerFragment) contentFragment).updateTafsirPanel(this.surahNumber, this.verseNumber);
            }

        }
    }

    /**
     * Sends the image with the app's share message through a chooser, typed as image/jpg.
     */
    private void shareImage(Uri uri) {
        String msg = context.getResources().getString(R.string.msg_share_app) + "\n" +
                context.getResources().getString(R.string.msg_app_link);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpg");
        Intent chooser = Intent.createChooser(shareIntent, context.getResources().getString(R.string.send_to));
        context.startActivity(chooser);
    }

    /**
     * Closes the dialog, builds a bitmap in one of two ways, writes it as JPEG at quality 90 and
     * shares it. Outside page mode, a day or night background drawable is scaled to the display
     * size and the page bitmap is drawn at its top-left corner; in page mode the parent layout's
     * drawing cache is copied with createBitmap, so the cache can be turned off afterwards.
     */
    private void saveScreenshot() {

        dismiss();
        Fragment contentFragment = ((HomeActivity)context).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if(contentFragment == null || !(contentFragment instanceof PagerFragment)){
            return;
        }
        View mainView = ((PagerFragment)contentFragment).getView();
        View parentLyt = mainView.findViewById(R.id.parentlyt);
        MViewPager quranPager = parentLyt.findViewById(R.id.quran_pager);

        Bitmap bitmap = null;
        if(!AppSettings.getInstance().isPageMode()){
            bitmap =
                    ((BitmapDrawable) context.getResources().getDrawable(
                            AppSettings.getInstance().isNightMode() ? R.drawable.test_black : R.drawable.test)).getBitmap();

            bitmap = Bitmap.createScaledBitmap(bitmap, DeviceUtils.getDisplayWidth(context),
                    DeviceUtils.getDisplayHigh(context), true);

            // -1 means no page was given, so the page is looked up from surah and verse.
            Bitmap pageBitmap = ((PagerFragment)contentFragment).getPageBitmap((this.pageIndex == -1) ? PageLookup.getPageForSuraAyah(surahNumber, verseNumber) : pageIndex);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(pageBitmap, 0, 0, null);
        } else {
            parentLyt.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(parentLyt.getDrawingCache());
            parentLyt.setDrawingCacheEnabled(false);
        }
        if (bitmap != null) {
            // The numbers are joined with no separator: surah 2, verse 255 gives
            // ScreenShot2255.jpg.
            String path = FileUtils.getStoragePath(context) +
                    "ScreenShot" + surahNumber + verseNumber + ".jpg";
            File imageFile = new File(path);
            try {
                FileOutputStream fOut = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                fOut.close();

                // Builds a file URI from the absolute path; any failure while writing or sharing
                // is printed and nothing is shared.
                Uri uri = Uri.parse("file://" + imageFile.getAbsolutePath());
                if (uri != null) {
                    shareImage(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays only when connected, stopping the running audio service before highlightAndPlay starts
     * at this verse. The page is looked up from surah and verse rather than taken from pageIndex.
     */
    private void playSound() {
        if (ConnectivityHelper.getConnectionState(context) == ConnectivityHelper.STATE_CONNECTED) {
            Fragment contentFragment = ((HomeActivity)context).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            
            if (contentFragment instanceof PagerFragment) {
                PagerFragment fragment = (PagerFragment)contentFragment;
                fragment.stopAudioService();
                fragment.highlightAndPlay(PageLookup
                        .getPageForSuraAyah(surahNumber, verseNumber), surahNumber, verseNumber);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.download_error_network),
                    Toast.LENGTH_LONG).show();
        }

        // dismiss even if no audio was played
        dismiss();
    }

    /**
     * Toggles the bookmark and leaves the dialog open; the icon changes only when MarksManager
     * reports success, so a failed add or remove keeps the old icon.
     */
    protected void updateBookmark(View view) {
        MarksManager markManager = new MarksManager(context);
        if(markManager.isBookmarked(this.verseNumber, this.surahNumber)) {
            boolean ret = markManager.removeBookmark(this.verseNumber, this.surahNumber);
            if(ret) {
                Drawable dr = ContextCompat.getDrawable(context, R.mipmap.bookmark_page_none_active);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                ((Button)view).setCompoundDrawables(null, dr, null, null);
            }
        } else {
            boolean ret = markManager.addBookmark(this.verseNumber, this.surahNumber);
            if(ret) {
                Drawable dr = ContextCompat.getDrawable(context, R.mipmap.bookmark_page_active);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                ((Button)view).setCompoundDrawables(null, dr, null, null);
            }
        }

        markManager.close();
    }

    /**
     * Every way of closing, including cancel and each action, passes through here. This clears the
     * pager's skip-refresh flag before the dialog goes away. The host may also be SuraActivity.
     */
    @Override
    public void dismiss() {
        Fragment contentFragment = ((FragmentActivity)context).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (contentFragment instanceof PagerFragment) {
            PagerFragment fragment = (PagerFragment)contentFragment;
            fragment.setSkipRefresh(false);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        // Bookmark, copy and share leave the dialog open; cancel, tafsir, photo and play close it
        // through dismiss.
        switch (v.getId()) {

            case R.id.btn_bookmark:
                this.updateBookmark(v);
                break;

            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_tafsir:
                this.openTafsir();
                break;
            case R.id.btn_take_photo:
                try {
                    saveScreenshot();
                } catch (Throwable e) {
                    // screenshot failures are ignored
                }
                break;
            case R.id.btn_copy:
                // Each tap creates a new task, since an AsyncTask instance can run only once.
                CopyOrShareTask task = new CopyOrShareTask(surahNumber, verseNumber, true);
                task.execute();
                break;
            case R.id.btn_share:
                task = new CopyOrShareTask(surahNumber, verseNumber, false);
                task.execute();
                break;
            case R.id.btn_play_sound:
                this.playSound();
                break;
        }
    }

    /**
     * Declares no methods.
     */
    public interface Callback {
    }
}
