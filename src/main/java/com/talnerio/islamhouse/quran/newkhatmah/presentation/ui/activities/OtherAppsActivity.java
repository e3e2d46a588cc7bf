/*
 * Shows a screen of buttons that each link to another app's store listing. onCreate hides the
 * title bar, inflates the layout and calls setupButtons, which makes this activity the click
 * listener for all thirteen buttons and gives them the same typeface. onClick maps the clicked
 * view's id to a fixed package name and passes it to openAppInStore, which tries the store app
 * first and falls back to the web listing. onStart and onStop open and close an analytics session
 * for the time the screen is visible.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.util.ArabicText;

public class OtherAppsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Builds one VIEW intent and reuses it for both attempts. A market: URI is tried first; if no
     * installed activity handles it, startActivity throws ActivityNotFoundException and the same
     * intent is sent again with an https store address that a browser can open.
     */
    private void openAppInStore(String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the opened listing out of the activity history
        // once the user leaves it, and out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }
    private void setupButtons() {

        // Every button shares this activity as its listener. A button added to the layout needs a
        // line here and a case in onClick, or tapping it does nothing.
        findViewById(R.id.btn_app_balagh).setOnClickListener(this);
        findViewById(R.id.btn_app_zakah).setOnClickListener(this);
        findViewById(R.id.btn_app_alhajj).setOnClickListener(this);
        findViewById(R.id.btn_app_woman).setOnClickListener(this);
        findViewById(R.id.btn_app_magmo3).setOnClickListener(this);
        findViewById(R.id.btn_app_the_key).setOnClickListener(this);
        findViewById(R.id.btn_app_eng_faqs).setOnClickListener(this);
        findViewById(R.id.btn_app_masael).setOnClickListener(this);
        findViewById(R.id.btn_app_azkar).setOnClickListener(this);
        findViewById(R.id.btn_masahif).setOnClickListener(this);
        findViewById(R.id.btn_islam).setOnClickListener(this);
        findViewById(R.id.btn_Amaa).setOnClickListener(this);
        findViewById(R.id.btn_Tabarak).setOnClickListener(this);


        ((Button)findViewById(R.id.btn_app_balagh)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_zakah)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_alhajj)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_woman)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_magmo3)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_the_key)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_eng_faqs)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_masael)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_app_azkar)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_masahif)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_islam)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_Amaa)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((Button)findViewById(R.id.btn_Tabarak)).setTypeface(ArabicText.getTypefaceForStyle(false));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_other_apps);

        setupButtons();
    }


    @Override
    public void onClick(View v) {
        // An id with no case passes through the switch and is ignored.
        switch (v.getId()) {
            case R.id.btn_app_balagh: this.openAppInStore("sa.aapps.balaag");
                break;
            case R.id.btn_app_zakah: this.openAppInStore("com.fantasyfounders.somzka");
                break;
            case R.id.btn_app_alhajj: this.openAppInStore("com.alhajj");
                break;
            case R.id.btn_app_woman: this.openAppInStore("com.alepponline.WomanDroid2");
                break;
            case R.id.btn_app_magmo3: this.openAppInStore("com.talnerio.islamhouse.fatawa");
                break;
            case R.id.btn_app_eng_faqs: this.openAppInStore("com.islamhouse.faqsaboutislam");
                break;
            case R.id.btn_app_the_key: this.openAppInStore("sa.aapps.thekey");
                break;
            case R.id.btn_app_masael: this.openAppInStore("com.islamhouse.masaelmoslemen");
                break;
            case R.id.btn_app_azkar: this.openAppInStore("com.islamhouse.azkar");
                break;
            case R.id.btn_masahif: this.openAppInStore("com.islamhouse.masahif");
                break;

            case R.id.btn_islam:    this.openAppInStore("com.islamhouse.app");
                break;
            case R.id.btn_Amaa:     this.openAppInStore("com.islamhouse.quranmoalem");
                break;
            case R.id.btn_Tabarak:  this.openAppInStore("com.islamhouse.quranmoalemtabarak");
                break;
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each period in which the screen is visible is one
        // analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
