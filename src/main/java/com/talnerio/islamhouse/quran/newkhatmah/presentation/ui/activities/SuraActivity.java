package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.QuranSuraFragment;

/**
 * Shows the text of one sura ("extra_sura_index", 1 to 114) through QuranSuraFragment, with the
 * sura name in the action bar. A tap on an ayah shows or hides the action bar.
 */
public class SuraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int sura = getIntent().getIntExtra("extra_sura_index", 1);
        setTitle(getResources().getStringArray(R.array.sura_names)[sura - 1]);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, QuranSuraFragment.newInstance(sura, null))
                    .commit();
        }
    }

    public void toggleControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }
}
