package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherOpensHomeWithSlotsAndLanguageBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idleUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> {
            list[0] = home.findViewById(R.id.qraasListItems);
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > 0;
        });
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragment);
        // the seeded store: the free-reading slot and the "add" slot show, the templates wait behind it
        KhatmahAdapter slots = (KhatmahAdapter) list[0].getAdapter();
        assertEquals(2, slots.getItemCount());
        assertEquals(2, list[0].getChildCount());
        assertEquals(1, slots.getKhatmahs().get(0).getPace());
        assertEquals(3, slots.getKhatmahs().get(1).getPace());

        TextView banner = home.getSupportActionBar().getCustomView().findViewById(R.id.languageName);
        assertNotNull(banner);
        String[] names = home.getResources().getStringArray(R.array.language_short_discription);
        assertEquals(names[AppSettings.getInstance().findLanguageIndex(home)], banner.getText().toString());
    }
}
