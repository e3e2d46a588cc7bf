package com.talnerio.islamhouse.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talnerio.islamhouse.quran.util.LocalizedText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private QuranApplication app;
    private AppSettings settings;

    @Before
    public void freshProcess() {
        // a new process starts without the settings object of an earlier one
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        app = (QuranApplication) RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance();
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** First start takes the system language (en) and stores its index. */
    @Test
    @Config(qualifiers = "en")
    public void firstStartStoresSystemLanguage() {
        assertEquals("en", language(app.applyLocale(true)));
        assertEquals(1, settings.findLanguageIndex(app));
        assertEquals("255", LocalizedText.formatNumber(app, 255));
    }

    /** The index LanguageDialog stores wins over the system language at the next (cold) start. */
    @Test
    @Config(qualifiers = "en")
    public void chosenLanguageSurvivesRestart() {
        settings.setLanguage(app, 0);
        assertEquals("ar", language(app.applyLocale(true)));
        assertEquals("ar", language(app.applyLocale(false)));
        assertEquals(0, settings.findLanguageIndex(app));
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_use_local_name), null));
        String digits = LocalizedText.formatNumber(app, 255);
        assertEquals("\u0662\u0665\u0665", digits);
        assertEquals(255, Integer.parseInt(digits));
    }

    /** Resource-id keys and the String keys NavigationDrawerFragment uses reach one entry. */
    @Test
    public void resourceKeysAndStringKeysShareOneFile() {
        settings.putBoolean(app.getString(R.string.pref_user_learned_drawer), true);
        assertTrue(settings.getBoolean(R.string.pref_user_learned_drawer, false));
        settings.remove(R.string.pref_user_learned_drawer);
        assertFalse(settings.contains(R.string.pref_user_learned_drawer));
        // HomeActivity's upgrade guard is the key setUpgradeTo243 writes
        settings.setUpgradeTo243(true);
        assertTrue(settings.contains(R.string.pref_upgrade_to_243));
    }
}
