/*
 * Registers three notification channels and starts Flurry analytics at startup; applyLocale picks
 * a locale from the saved language or the system, records the matching language index in
 * AppSettings, and returns a context set to that locale.
 */
package com.talnerio.islamhouse.quran;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.ChannelRegistry;
import com.garvitor.framework.android.app.AbstractApplication;

import java.util.Locale;

public class QuranApplication extends AbstractApplication {

	@Override
	protected String getAppTag() {
		return "Quran";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ChannelRegistry.createChannel(this, "LOCATION_CHANNEL_ID", "Location");
		ChannelRegistry.createChannel(this, "Voice", "Voice");
		ChannelRegistry.createChannel(this, "CHAT_HEAD_ID", getString(R.string.download_now));

		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	public Context applyLocale(boolean languageFromAttach) {
		Context context = getApplicationContext();
		// Font caches are reset before any locale work, so no font loaded under an earlier locale
		// stays cached.
		ArabicText.arabicFont = null;
		ArabicText.boldFont = null;
		ArabicText.regularFont = null;
		ArabicText.uthmanicFont = null;
		ArabicText.meQuranFont = null;
		AppSettings appSettings = AppSettings.getInstance();
		final String currentSelectedLanguage = appSettings.getLocalName();
		Locale locale = null;
		// An empty saved name or a true languageFromAttach selects the system locale; otherwise
		// only the first two characters of the saved name are used, so "ar_SA" gives "ar".
		if ("".equals(currentSelectedLanguage) || languageFromAttach) {
			locale = Resources.getSystem().getConfiguration().locale;
		} else {
			locale = new Locale(currentSelectedLanguage.substring(0, 2));
		}
		//first string is default.

		int indexOfLanguage = -1;
		String[] languageCode = getResources().getStringArray(R.array.language_name);
		for (int i = 0; i < languageCode.length; i++) {
			if (languageCode[i].equalsIgnoreCase(locale.getLanguage())) {
				indexOfLanguage = i;
				break;
			}
		}
		// A language not found in language_name falls back to index 0, the default first entry.
		if (indexOfLanguage == -1) {
			indexOfLanguage = 0;
			appSettings.setLanguage(getApplicationContext(), 0);
		} else {
			appSettings.setLanguage(getApplicationContext(), indexOfLanguage);
		}

		if (locale != null) {
			Locale.setDefault(locale);
			Configuration config = getResources().getConfiguration();
			// From API 17 on, a new configuration context is returned; on older versions the
			// application context's resources are updated in place and that context is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				config.setLocale(locale);
				context = this.createConfigurationContext(config);
			} else {
				config.locale = locale;
				context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			}
		}
		return context;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
