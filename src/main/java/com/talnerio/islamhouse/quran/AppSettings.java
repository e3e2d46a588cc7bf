/*
 * Wraps the app's preferences in one shared AppSettings object reached through getInstance, with
 * typed getters and setters that read and write keys named by string resources through the base
 * class's getInt, getString, putBoolean and similar calls, the getters passing their own defaults.
 * On top of these it builds composite values. A PrayerSettings is made from the stored calculation
 * method, a location and a daylight-saving adjustment, and getPrayerTimes hands it to
 * PrayerTimesCalculator. Reminder times are split from one delimited string and can be filtered to
 * those still ahead today. Enabled reminders are counted. loadDefaults, reached through
 * prepareContent, writes the current values back so that defaults become stored values.
 */
package com.talnerio.islamhouse.quran;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.talnerio.islamhouse.quran.prayer.PrayerSettings;
import com.talnerio.islamhouse.quran.prayer.PrayerTime;
import com.talnerio.islamhouse.quran.prayer.PrayerTimesCalculator;
import com.garvitor.framework.android.app.AbstractApplication;
import com.garvitor.framework.android.app.AbstractSettings;
import com.garvitor.framework.android.location.littlefluffylocation.LocationInfo;
import com.garvitor.framework.android.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppSettings extends AbstractSettings {

    /**
     * The shared object handed out by getInstance; init assigns a newly built AppSettings to it,
     * replacing any earlier one.
     */
    private static AppSettings instance;

    protected AppSettings(Context context) {
        super(context);
    }

    private int getDaylightOffset() {
        // Asks whether the default time zone is on daylight time at this moment; the answer is one
        // hour in milliseconds (3600000) or 0, and getPrayerSettings passes it on as the
        // adjustment.
        boolean daylights = TimeZone.getDefault().inDaylightTime(new Date());
        return daylights ? 3600000 : 0;
    }

    private LocationInfo createDefaultLocation() {
        // Builds a LocationInfo from the stored khatmah coordinates, with both timestamps set to
        // now, zero accuracy and speed, and no provider; getLocation uses it when the stored
        // location is out of range.
        LocationInfo currentLocation = new LocationInfo(AbstractApplication.getApplication());
        currentLocation.lastLocationUpdateTimestamp = new Date().getTime();
        currentLocation.lastLocationBroadcastTimestamp =
                currentLocation.lastLocationUpdateTimestamp;
        currentLocation.lastLat = getKhatmahLat();
        currentLocation.lastLong = getKhatmahLong();
        currentLocation.lastAccuracy = 0;
        currentLocation.lastSpeed = 0.0f;
        currentLocation.lastProvider = null;
        return currentLocation;
    }

    /**
     * Reads "HH:mm" (24-hour, as the times are stored) and asks whether that time today is still
     * ahead of now. For example, "07:30" at 06:00 gives true. If the text cannot be parsed, the
     * result stays true, so the entry survives filtering.
     */
    private boolean isBeforeTime(String time) {
        boolean result = true;
        // The pattern has no date part, so parsing yields a time on the epoch day; only its hour
        // and minute are copied onto today below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date parsedDate = dateFormat.parse(time);
            // The calendar starts at the current instant, so its seconds and milliseconds are
            // those of now; only the hour and minute are replaced.
            Calendar today = Calendar.getInstance(TimeZone.getDefault(), new Locale("en"));
            today.set(Calendar.HOUR_OF_DAY, parsedDate.getHours());
            today.set(Calendar.MINUTE, parsedDate.getMinutes());
            Date currentDate = new Date();
            // Comparing with today's time means a time of day that has already passed gives false,
            // even though it recurs tomorrow.
            result = currentDate.before(today.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getKhatmahTimesString() {
        // Returns null for both an unset preference and an empty one, so callers need only a null
        // check.
        String timesString = getString(R.string.pref_khatmah_times, "");
        if (TextUtils.isEmpty(timesString)) {
            return null;
        }

        return timesString;
    }

    private int[] getDefaultOffsets() {
        // Seven zero offsets, one per entry of the calculated prayer times.
        return new int[] {0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Static shortcut to isPageMode on the shared instance; view mode 1 counts as page mode and
     * any other value does not.
     */
    public static boolean isPageViewMode() {
        int viewMode = getInstance().getViewMode();
        return viewMode == 1;
    }

    public static AppSettings getInstance() {
        // The first call without an earlier init builds an instance and runs init with the
        // application context. Because init assigns a fresh object to instance, the object
        // returned is the one that init built.
        if (instance == null) {
            Logger.w("Settings is uninitialized");
            instance = new AppSettings(AbstractApplication.getApplication());
            instance.init(AbstractApplication.getApplication());
        }

        return instance;
    }

    public boolean isUseArabicNames() {
        return getBoolean(R.string.pref_use_arabic_names, true);
    }

    public String getLocalName() {
        return getString(R.string.pref_use_local_name, "");
    }

    public boolean isUseNewBackground() {
        return getBoolean(R.string.pref_use_new_background, true);
    }

    public int getAyahZoom() {
        return getInt(R.string.pref_ayah_zoom, 50);
    }

    public String getKhatmahDaysWithPages(){
        return getString(R.string.pref_khatmah_days_with_pages, "");
    }

    public void initDefaultMofasir() {
        // A stored -1 means that no mofasir has been chosen yet.
        int mofasirID = getInt(R.string.pref_default_mofasir, -1);
        int missingTranslation = DataProvider.getInstance().findMissingTranslation(
                AbstractApplication.getApplication());
        // The default is written only when nothing is stored and the lookup found an id, so a
        // choice the user made is never overwritten here. If either value is -1, nothing changes.
        if (mofasirID == -1 && missingTranslation != -1) {
            setDefaultMofasir(missingTranslation);
        }

    }

    public boolean isAyahBeforeTranslation() {
        return getBoolean(R.string.pref_ayah_before_translation, true);
    }

    public boolean isCurl() {
        return getBoolean(R.string.pref_is_curl, false);
    }

    public boolean isFirstTimeAyahMode() {
        return getBoolean(R.string.pref_firsttime_open_ayah_mode, true);
    }

    public boolean isFirstTimePageMode() {
        return getBoolean(R.string.pref_firsttime_open_page_mode, true);
    }

    public boolean isFirstTimeTafsir() {
        return getBoolean(R.string.pref_firsttime_open_tafsir, true);
    }

    public boolean isKhatmahLastReminderHandled() {
        return getBoolean(R.string.pref_khatmah_last_reminder_handeled, false);
    }

    public boolean isKhatmahStarted() {
        return getBoolean(R.string.pref_khatmah_started, false);
    }

    public boolean isNightMode() {
        return getBoolean(R.string.pref_night_mode, false);
    }

    public boolean isLockOrientation() {
        return getBoolean(R.string.pref_lock_orientation, false);
    }

    public boolean isPageMode() {
        int viewMode = getViewMode();
        return viewMode == 1;
    }

    public boolean isTabletEnabled() {
        return getBoolean(R.string.pref_tablet_enabled, true);
    }

    public boolean isToggleTafsir() {
        return getBoolean(R.string.pref_toggle_tafsir, false);
    }

    public boolean isUseArabicReshaper() {
        // The default depends on the platform: true below Ice Cream Sandwich and false from then
        // on, unless a value has been stored.
        return getBoolean(R.string.pref_use_arabic_reshaper,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public boolean needsArabicReshaper() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public boolean isDisplayMarkerPopup() {
        return getBoolean(R.string.pref_display_marker_popup, true);
    }

    public boolean shouldFetchPages() {
        return getBoolean(R.string.pref_should_fetch_pages, false);
    }

    public boolean isOverlayPageInfo() {
        return getBoolean(R.string.pref_overlay_page_info, false);
    }

    public boolean isPreferStreaming() {
        boolean isStreaming = getBoolean(R.string.pref_prefer_streaming, false);
        return true;
    }

    public void toggleViewMode() {
        int oldMode = getViewMode();
        // Flips between 1 and 0; any stored value other than 1, including an unexpected one,
        // becomes 1.
        putInt(R.string.pref_view_mode, oldMode == 1? 0 : 1);
    }

    public boolean isVolumeKeyNavigation() {
        return getBoolean(R.string.pref_volume_key_navigation, false);
    }

    protected int getPrayerNameRes(int prayer) {
        // Maps a prayer index to its reminder preference key. Indices 1, 4 and anything outside
        // 0..6 give -1, which isPrayerEnabled and getPrayerCount treat as not enabled.
        switch (prayer) {
        case 0:
            return R.string.pref_khatmah_fajr;
        case 2:
            return R.string.pref_khatmah_dhuhur;
        case 3:
            return R.string.pref_khatmah_asr;
        case 5:
            return R.string.pref_khatmah_maghrib;
        case 6:
            return R.string.pref_khatmah_ishaa;
        default: ;
            return -1;
        }
    }

    public int findLanguageIndex(Context context) {
        // Case-insensitive search of the language names for the stored local name. The first match
        // wins, and when nothing matches, for example when no name is stored yet, the index stays
        // 0.
        String[] languages = context.getResources().getStringArray(R.array.language_name);
        int index = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equalsIgnoreCase(getLocalName())) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            index = 0;
        }

        return index;
    }

    public String getAppLocation() {
        // Unless a path is stored, the root of external storage is used.
        return getString(R.string.pref_app_location, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setKhatmahLat(float lat) {
        putFloat(R.string.pref_khatmah_lat, lat);
    }

    public void setLanguage(Context context, int index) {
        // Index 0 switches Arabic names on and any other index switches them off; the name at that
        // index is stored as the local name, so an index outside the array throws.
        instance.setUseArabicNames(index == 0);
        String[] languages = context.getResources().getStringArray(R.array.language_name);
        setLocalName(languages[index]);
    }

    public void setLastDownloadItem(String filename) {
        putString(R.string.pref_last_download_item, filename);
    }

    public Long[] getPrayerTimes(long dayMillis) {
        ArrayList<Long> times = new ArrayList<Long>();
        PrayerSettings prayerSettings = AppSettings.getInstance().getPrayerSettings();
        // The settings come from the shared instance, not from this object, and carry the location
        // and the calculation method that are stored at the time of the call.
        PrayerTime[] calulated = PrayerTimesCalculator.calculateForTime(
                dayMillis, prayerSettings.getLatitude(), prayerSettings.getLongitude(),
                prayerSettings.getTimeZoneOffset(), prayerSettings);
        // Copies the first seven calculated times in order, so the calculator's result must hold
        // at least seven entries; the indices match those used by getPrayerNameRes.
        for (int i = 0; i <= 6; i ++) {
            times.add(calulated[i].getTime());
        }
        return times.toArray(new Long[times.size()]);
    }

    public String[] getKhatmahTimes(boolean filter) {
        String timesString = getKhatmahTimesString();
        if (TextUtils.isEmpty(timesString)) {
            return null;
        }

        // Entries are separated by ";;". For example, "06:00;;12:00;;20:00" at 10:00 with filter
        // on gives {"12:00", "20:00"}.
        String[] all = timesString.split(";;");

        if (filter) {
            // The first pass counts the matches so the result array can be sized before the second
            // pass fills it; a time that passes between the two is cut off the end.
            int filteredSize = 0;
            for (int i = 0; i < all.length; i++) {
                if (isBeforeTime(all[i])) {
                    filteredSize++;
                }
            }

            String[] filtered = new String[filteredSize];
            int index = 0;
            for (int i = 0; i < all.length; i++) {
                if (isBeforeTime(all[i])) {
                    filtered[index] = all[i];
                    index++;
                }
            }
            return Arrays.copyOf(filtered, index);
        } else {
            return all;
        }
    }

    public int getCalculationMethod() {
        // The method is kept as text; text that is not a number is logged and read as 0.
        String methodString = getString(R.string.pref_calc_methods, String.valueOf(0));
        int value = 0;
        try {
            value = Integer.parseInt(methodString);
        } catch (NumberFormatException e) {
            Logger.w("Invalid calculation method.");
        }

        return value;
    }

    protected int getDayNameRes(int day) {
        // Numbering follows Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7;
        // other values give -1.
        switch (day) {
        case 1:
            return R.string.pref_khatmah_sunday;
        case 2:
            return R.string.pref_khatmah_monday;
        case 3:
            return R.string.pref_khatmah_tuesday;
        case 4:
            return R.string.pref_khatmah_wednesday;
        case 5:
            return R.string.pref_khatmah_thursday;
        case 6:
            return R.string.pref_khatmah_friday;
        case 7:
            return R.string.pref_khatmah_saturday;
        default:
            return -1;
        }
    }

    public void setKhatmahLong(float lon) {
        putFloat(R.string.pref_khatmah_long, lon);
    }

    public void setInitTime(long time) {
        putLong(R.string.pref_init_time, time);
    }

    public void setLocalName(String lang) {
        putString(R.string.pref_use_local_name, lang);
    }

    public void setHaveUpdatedTranslations(boolean have) {
        putBoolean(R.string.pref_have_updated_translations, have);
    }

    public int getDefaultReciter() {
        return getInt(R.string.pref_default_reciter, 0);
    }

    public void setLastUpdatedTranslations(long time) {
        putLong(R.string.pref_last_updated_translations, time);
    }

    public void setCurl(boolean curl) {
        putBoolean(R.string.pref_is_curl, curl);
    }

    public boolean isPrayerEnabled(int prayer) {
        int resId = getPrayerNameRes(prayer);
        if (resId != -1) {
            return getBoolean(resId, false);
        } else {
            return false;
        }
    }

    public int getDefaultSuraAudioOptions() {
        return getInt(R.string.pref_default_sura_audio_options, 0);
    }

    public void setKhatmahLastReminderHandled(boolean done) {
        putBoolean(R.string.pref_khatmah_last_reminder_handeled, done);
    }

    public boolean isDayEnabled(int day) {
        // getDayNameRes counts Sunday as 1 and Saturday as 7, so 0 is treated as Saturday
        int resId = getDayNameRes(day == 0? 7 : day);
        if (resId != -1) {
            return getBoolean(resId, false);
        } else {
            return false;
        }
    }

    public int getDefaultMofasir() {
        return getInt(R.string.pref_default_mofasir, -1);
    }

    public void setCalculationMethod(int method) {
        // Compares against the parsed value, so if the stored text cannot be parsed it reads as 0,
        // and a call with 0 then leaves that text unchanged.
        boolean changed = method != getCalculationMethod();
        if (!changed) {
            return;
        }

        putString(R.string.pref_calc_methods, String.valueOf(method));
    }

    public void setNightMode(boolean nightMode) {
        putBoolean(R.string.pref_night_mode, nightMode);
    }

    public int getDefaultVerseAudioOptions() {
        return getInt(R.string.pref_default_verse_audio_options, 0);
    }

    public void setDefaultReciter(int position) {
        putInt(R.string.pref_default_reciter, position);
    }

    public void setLockOrientation(boolean lockOrientation) {
        putBoolean(R.string.pref_lock_orientation, lockOrientation);
    }

    public long getInitTime() {
        return getLong(R.string.pref_init_time, -1);
    }

    public void setDefaultSuraAudioOptions(int options) {
        putInt(R.string.pref_default_sura_audio_options, options);
    }

    public void setShouldFetchPages(boolean shouldFetch) {
        putBoolean(R.string.pref_should_fetch_pages, shouldFetch);
    }

    public int getKhatmahLastPage() {
        return getInt(R.string.pref_khatmah_last_page, 604);
    }

    public void setDefaultMofasir(int mofasirId) {
        putInt(R.string.pref_default_mofasir, mofasirId);
    }

    public void setPreferStreaming(boolean prefer) {
        putBoolean(R.string.pref_prefer_streaming, prefer);
    }

    public int getKhatmahNotReadCount() {
        return getInt(R.string.pref_khatmah_not_readed_count, 0);
    }

    public void setDefaultVerseAudioOptions(int options) {
        putInt(R.string.pref_default_verse_audio_options, options);
    }

    public void setTabletEnabled(boolean enabled) {
        putBoolean(R.string.pref_tablet_enabled, enabled);
    }

    @Override
    protected void init(Context context) {
        // Called from getInstance on first use; it replaces the shared instance even if one
        // already exists, and only logs a warning when it does.
        Logger.v("Settings.init()");
        if (instance != null) {
            Logger.w("Settings is already initialized.");
        }
        instance = new AppSettings(context);
    }

    public float getKhatmahPagesCountPerTime() {
        return getFloat(R.string.pref_khatmah_pages_count_per_time, 5.f);
    }

    public void setKhatmahLastPage(int page) {
        putInt(R.string.pref_khatmah_last_page, page);
    }

    public void setToggleTafsir(boolean toggle) {
        putBoolean(R.string.pref_toggle_tafsir, toggle);
    }

    public int getKhatmahPeriod() {
        return getInt(R.string.pref_khatmah_period, 30);
    }

    public void setKhatmahNotReadCount(int count) {
        putInt(R.string.pref_khatmah_not_readed_count, count);
    }

    public void setUpgradeTo243(boolean upgraded) {
        putBoolean(R.string.pref_upgrade_to_243, upgraded);
    }

    public int getKhatmahReadCount() {
        return getInt(R.string.pref_khatmah_readed_count, 0);
    }

    public void setKhatmahReadCount(int count) {
        putInt(R.string.pref_khatmah_readed_count, count);
    }

    public void setUseArabicNames(boolean use) {
        putBoolean(R.string.pref_use_arabic_names, use);
    }

    @Override
    protected void loadDefaults() {
        // Each line writes back what its getter returns, so a value that was only a default
        // becomes a stored preference. isPreferStreaming is written as whatever that method
        // returns. initDefaultMofasir runs last and reads the translation data through
        // DataProvider.
        instance.setInitTime(instance.getInitTime());
        instance.setDefaultSuraAudioOptions(instance.getDefaultSuraAudioOptions());
        instance.setDefaultVerseAudioOptions(instance.getDefaultVerseAudioOptions());
        instance.setDefaultReciter(instance.getDefaultReciter());
        instance.setToggleTafsir(instance.isToggleTafsir());
        instance.setViewMode(instance.getViewMode());
        instance.setPreferStreaming(instance.isPreferStreaming());
        instance.setNightMode(instance.isNightMode());
        instance.setUseArabicNames(instance.isUseArabicNames());
        instance.setLocalName(instance.getLocalName());
        instance.initDefaultMofasir();
    }

    public int getKhatmahTimesCount() {
        int count = getInt(R.string.pref_khatmah_times_count, 0);
        // Negative stored counts are clamped to 0 so that getPrayerCount never subtracts.
        if (count < 0) {
            count = 0;
        }

        return count;
    }

    public void setKhatmahTotalReads(int total) {
        putInt(R.string.pref_khatmah_total_reads, total);
    }

    public void setFirstTimeAyahMode(boolean value) {
        putBoolean(R.string.pref_firsttime_open_ayah_mode, value);
    }

    public int getPrayerCount() {
        int count = 0;
        // Counts enabled prayer reminders over indices 0, 2, 3, 5 and 6, so at most five, then
        // adds the khatmah reminder times. For example, Fajr and Asr enabled with 3 khatmah times
        // gives 5.
        for (int i = 0; i < 7; i++) {
            // indices 1 and 4 have no reminder preference
            if (i == 1) {
                continue;
            }

            if (i == 4) {
                continue;
            }

            boolean prayerEnabled = isPrayerEnabled(i);
            if (prayerEnabled) {
                count += 1;
            }
        }

        count += getKhatmahTimesCount();
        return count;
    }

    public void setLastDownloadError(int error) {
        putInt(R.string.pref_last_download_error, error);
    }

    public void setFirstTimePageMode(boolean value) {
        putBoolean(R.string.pref_firsttime_open_page_mode, value);
    }

    public int getLastDownloadError() {
        return getInt(R.string.pref_last_download_error, 0);
    }

    public void setLastPage(int page) {
        putInt(R.string.pref_last_page, page);
    }

    public void setFirstTimeTafsir(boolean value) {
        putBoolean(R.string.pref_firsttime_open_tafsir, value);
    }

    public String getLastDownloadItem() {
        return getString(R.string.pref_last_download_item, "");
    }

    public void setMaxBitmapHeight(int height) {
        putInt(R.string.pref_max_bitmap_height, height);
    }

    public long getLastUpdatedTranslations() {
        return getLong(R.string.pref_last_updated_translations, 0);
    }

    public void setNightModeTextBrightness(int value) {
        putInt(R.string.pref_night_mode_text_brightness, value);
    }

    public float getKhatmahLat() {
        // The default -91 lies outside the valid range -90..90, so an unset value fails the
        // latitude checks in getLocation and getPrayerSettings.
        return getFloat(R.string.pref_khatmah_lat, -91);
    }

    public void setViewMode(int mode) {
        putInt(R.string.pref_view_mode, mode);
    }

    public LocationInfo getLocation() {
        // Reads the last known location through LocationInfo; coordinates outside -90..90 or
        // -180..180 make it switch to the stored khatmah coordinates.
        LocationInfo currentLocation = new LocationInfo(AbstractApplication.getApplication());
        if (currentLocation.lastLat < -90 ||
                currentLocation.lastLat > 90 ||
                currentLocation.lastLong < -180 ||
                currentLocation.lastLong > 180) {
            currentLocation = createDefaultLocation();
        }

        if (currentLocation.lastLat == Integer.MIN_VALUE ||
                currentLocation.lastLong == Integer.MIN_VALUE) {
            currentLocation = createDefaultLocation();
        }

        return currentLocation;
    }

    public void setAyahZoom(int percentage) {
        putInt(R.string.pref_ayah_zoom, percentage);
    }

    public float getKhatmahLong() {
        // The default -181 lies outside the valid range -180..180, so an unset value fails the
        // longitude range checks.
        return getFloat(R.string.pref_khatmah_long, -181);
    }

    public int getMaxBitmapHeight() {
        return getInt(R.string.pref_max_bitmap_height, -1);
    }

    public int getNightModeTextBrightness() {
        return getInt(R.string.pref_night_mode_text_brightness, 255);
    }

    public int getPreferredDownloadAmount() {
        // The amount is kept as text. Text that is not a number keeps 1, and any number outside
        // 1..3 is reset to 1; for example, "2" gives 2 and "5" gives 1.
        String amountString = getString(R.string.pref_preferred_download_amount,
                String.valueOf(1));
        int pageDownloadsAllowed = 1;
        try {
            pageDownloadsAllowed = Integer.parseInt(amountString);
        } catch (Exception e) {
        }

        if (pageDownloadsAllowed > 3 || pageDownloadsAllowed < 1) {
            pageDownloadsAllowed = 1;
        }

        return pageDownloadsAllowed;
    }

    public int getViewMode() {
        return getInt(R.string.pref_view_mode, 0);
    }

    /**
     * The high-latitude method, dhuhr offset, time format, adjustment and the seven zero offsets
     * are fixed here. Only the calculation method and the location come from preferences.
     */
    public PrayerSettings getPrayerSettings() {
        PrayerSettings settings = new PrayerSettings();
        // Only the calculation method comes from preferences here. The Asr method, high-latitude
        // method, Dhuhr offset and time format are fixed values.
        settings.setCalculationMethod(getCalculationMethod());
        settings.setAsrMethod(1);
        settings.setHighLatitudeMethod(3);
        // The adjustment adds one hour while the default time zone is on daylight time and nothing
        // otherwise.
        settings.setAdjustment(getDaylightOffset());
        settings.setOffsets(getDefaultOffsets());
        LocationInfo location = getLocation();
        // A location outside the valid ranges is overwritten with the stored khatmah coordinates
        // before it is attached to the settings.
        if (location.lastLat > 90 || location.lastLat < -90 ||
                location.lastLong > 180 || location.lastLong < -180) {
            location.lastLat = getKhatmahLat();
            location.lastLong = getKhatmahLong();
        }
        settings.setLocation(location);
        settings.setDhuhrOffset(0);
        settings.setTimeFormat(50);
        return settings;
    }

    public int getTranslationTextSize() {
        return getInt(R.string.pref_translation_text_size, -1);
    }

    /**
     * Stores the defaults; run once the databases are in place (initDefaultMofasir looks at them).
     */
    public void prepareContent() {
        loadDefaults();
    }

    public void setStartupPending(boolean pending) {
        putBoolean(R.string.pref_startup_pending, pending);
    }

    public void setStartedFromSplash(boolean started) {
        putBoolean(R.string.pref_started_from_splash, started);
    }

    public void setUpgradeVersion(int version) {
        putInt(R.string.pref_upgrade_version, version);
    }

    public void setOutsidePager(boolean outside) {
        putBoolean(R.string.pref_outside_pager, outside);
    }

    public boolean isNewHomeEnabled() {
        return getBoolean(R.string.pref_new_home_enabled, true);
    }

    /**
     * -1 means no page has been stored.
     */
    public int getLastPage() {
        // Callers must handle the -1 case before using the value as a page number.
        return getInt(R.string.pref_last_page, -1);
    }

    public boolean isTranslationVisible() {
        return getBoolean(R.string.pref_translation_visible, true);
    }

    public void setTranslationVisible(boolean visible) {
        putBoolean(R.string.pref_translation_visible, visible);
    }

    public boolean isUseArabicFont() {
        return getBoolean(R.string.pref_use_arabic_font, true);
    }

    public boolean isHighlightOnLoad() {
        return getBoolean(R.string.pref_highlight_on_load, false);
    }

    public boolean isPagingDisabled() {
        return getBoolean(R.string.pref_paging_disabled, false);
    }

    public boolean isHideText() {
        return getBoolean(R.string.pref_hide_text, false);
    }

    public boolean isCounterLocked() {
        return getBoolean(R.string.pref_counter_locked, false);
    }

    public int getReminderCounter() {
        return getInt(R.string.pref_reminder_counter, 0);
    }

    public void setReminderCounter(int count) {
        putInt(R.string.pref_reminder_counter, count);
    }

    public void setNotificationsSilenced(boolean silenced) {
        putBoolean(R.string.pref_notifications_silenced, silenced);
    }

    /**
     * Whole days since the init time; 0 while none is stored.
     */
    public int getCurrentDay() {
        long initTime = getInitTime();
        // Integer division keeps only whole days: an init time 36 hours ago gives 129600000 /
        // 86400000 = 1. A negative init time, including the -1 default, gives 0.
        return initTime < 0 ? 0 : (int) ((new Date().getTime() - initTime) / (24 * 60 * 60 * 1000L));
    }
}
