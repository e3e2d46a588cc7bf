package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHomeWithSlotsAndLanguageBanner() throws Exception {
        HomeActivity home = AppDriver.launch();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragment);
        // the seeded store: the free-reading slot and the "add" slot show, the templates wait behind it
        RecyclerView list = home.findViewById(R.id.qraasListItems);
        KhatmahAdapter slots = (KhatmahAdapter) list.getAdapter();
        assertEquals(2, slots.getItemCount());
        assertEquals(1, slots.getKhatmahs().get(0).getPace());
        assertEquals(3, slots.getKhatmahs().get(1).getPace());

        TextView banner = home.getSupportActionBar().getCustomView().findViewById(R.id.languageName);
        String[] names = home.getResources().getStringArray(R.array.language_short_discription);
        assertEquals(names[AppSettings.getInstance().findLanguageIndex(home)], banner.getText().toString());
        // the banner shows above the slots, not under them
        int[] bannerAt = new int[2], slotAt = new int[2];
        banner.getLocationInWindow(bannerAt);
        list.getChildAt(0).getLocationInWindow(slotAt);
        assertTrue(banner.isShown() && bannerAt[1] + banner.getHeight() <= slotAt[1]);
    }
}
