/*
 * Holds two launch checks. The first starts the app into HomeActivity and checks the home
 * fragment, its two seeded slots and a language banner placed above them. The second drives
 * DataProvider.prepareDatabase with an asset stream that fails partway through. prepareDatabase
 * must then return false, leave no database file and close the stream.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HomeFragment;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
        // The two slots differ by pace, 1 for the free-reading slot and 3 for the add slot.
        assertEquals(1, slots.getKhatmahs().get(0).getPace());
        assertEquals(3, slots.getKhatmahs().get(1).getPace());

        TextView banner = home.getSupportActionBar().getCustomView().findViewById(R.id.languageName);
        String[] names = home.getResources().getStringArray(R.array.language_short_discription);
        // The banner text is the entry of language_short_discription at the index that the
        // settings report for the current language.
        assertEquals(names[AppSettings.getInstance().findLanguageIndex(home)], banner.getText().toString());
        // the banner shows above the slots, not under them
        int[] bannerAt = new int[2], slotAt = new int[2];
        // getLocationInWindow fills {x, y}. The banner's bottom, y plus height, must not pass
        // below the first slot's top y.
        banner.getLocationInWindow(bannerAt);
        list.getChildAt(0).getLocationInWindow(slotAt);
        assertTrue(banner.isShown() && bannerAt[1] + banner.getHeight() <= slotAt[1]);
    }

    @Test
    public void aDatabaseCopyThatFailsLeavesNoFileAndClosesTheAsset() {
        final boolean[] closed = {false};
        // An anonymous subclass replaces only openAsset, so prepareDatabase runs its own copy
        // against the stream below.
        DataProvider provider = new DataProvider() {
            @Override
            protected InputStream openAsset(Context context, String fileName) {
                // the first chunk is written, then the copy fails as a full disk would
                return new InputStream() {
                    // Counts calls to read(byte[]): the first reports a full buffer and the second
                    // throws.
                    int reads;
                    // The single-byte read reports end of stream at once.
                    public int read() { return -1; }
                    public int read(byte[] b) throws IOException {
                        if (reads++ > 0) throw new IOException("No space left on device");
                        // Reports the whole buffer as filled without writing into it, so one chunk
                        // goes to the output file before the failure.
                        return b.length;
                    }
                    // Records the close so that the test can require it even though the copy
                    // failed.
                    public void close() { closed[0] = true; }
                };
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(provider.prepareDatabase(app, "khatmah.db"));
        // The partly written file must be gone after the failure.
        assertFalse(new File(FileUtils.getDatabaseDir(app), "khatmah.db").exists());
        assertTrue(closed[0]);
    }
}
