/*
 * Fragment that creates or edits a khatmah: the user picks a number of days, a page range, the
 * weekdays to read on, and either one prayer or a custom clock time for reminders. Pressing start
 * runs validateAndSave on a worker thread. It turns the choices into a list of future reminder
 * timestamps, one per chosen weekday within the day span, stores them as KhatmahTime entries, and
 * for a khatmah without a current wird splits the page range into one wird per timestamp before
 * ContentNavigator saves and syncs it. The text watchers keep fromPage, toPage and khatmahDays in
 * fields that the save path reads. A non-empty selectedHour means custom-time mode and takes
 * priority over the prayer radios. When the view is created the fragment also tries to store a
 * location for the khatmah, first from the Play Services fused location client, then from a GPS
 * tracker or the last stored location.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.PermissionDialog;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.ConnectivityHelper;
import com.talnerio.islamhouse.quran.util.GPSTracker;
import com.talnerio.islamhouse.quran.util.LocalizedText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.garvitor.framework.android.location.littlefluffylocation.LocationInfo;
import com.garvitor.framework.android.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own click, focus and Google API client listener, so every view event and
 * location-client callback comes back into this class. onCreate must run before initViews, because
 * initViews reads the khatmah that onCreate takes from the arguments.
 */
public class CreateKhatmah extends AbstractFragment implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnFocusChangeListener {

    /**
     * Filled from the khatmah title, but initViews always hides it, so the title is never edited
     * here.
     */
    private EditText khatmahNameEt;
    /**
     * Reset by logTiming on each call, so each call measures only the gap since the previous one.
     */
    private long startTimeMillis;
    private EditText daysEditText;
    private HomeActivity homeActivity;
    /**
     * Kept in step with the days field by its text watcher; the watcher falls back to 30 when the
     * text cannot be parsed.
     */
    private int khatmahDays = 30;

    private EditText fromPageEt;
    private EditText toPageEt;

    private CheckedTextView saturdayCheck;
    private CheckedTextView sundayCheck;
    private CheckedTextView mondayCheck;
    private CheckedTextView tuesdayCheck;
    private CheckedTextView wednesdayCheck;
    private CheckedTextView thursdayCheck;
    private CheckedTextView fridayCheck;

    private RadioGroup prayerGroup;
    private RadioButton fajrRadio;
    private RadioButton dhuhrRadio;
    private RadioButton asrRadio;
    private RadioButton maghribRadio;
    private RadioButton ishaaRadio;

    private Button otherTimeBtn;
    private Button startBtn;
    private Button cancelBtn;

    /**
     * Both are -1 until a custom time is picked. While selectedHour is not -1, addPrayerTime uses
     * the custom time and ignores the selected prayer.
     */
    private int selectedMinute = -1;
    private int selectedHour = -1;
    /**
     * Grows through addPrayerTime during validateAndSave. The start-button runnable replaces it
     * with a new list after a failed attempt, so a retry does not append onto the old times.
     */
    private ArrayList<Long> prayerTimes = new ArrayList<>();
    /**
     * Index into the array from getPrayerTimes, set by the switch in validateAndSave.
     */
    private int selectedPrayerIndex = -1;
    /**
     * used in the cancel khatmah dialog
     */
    private androidx.appcompat.app.AlertDialog confirmDialog;
    /**
     * When false, initViews disables the days, page and weekday fields, so only the time choice
     * can be changed.
     */
    private boolean editMode = true;

    private Khatamh khatmah;
    private GPSTracker gpsTracker;
    /**
     * Defaults cover the whole range of 604 pages. initViews overwrites them from the khatmah, and
     * the page watchers change them after that.
     */
    private int toPage = 604, fromPage = 1;
    /**
     * Set when the GPS settings dialog is shown. On the next checkGpsAndLocate call the tracker
     * coordinates are then read even if canGetLocation still reports false.
     */
    private boolean locationPromptShown;

    private GoogleApiClient googleApiClient;

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_KHATMAH = "param1";
    private static final String ARG_EDIT_MODE = "param2";

    /**
     * Both fine and coarse location must be granted; either one alone counts as no permission.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean areNotificationsEnabled() {
        // Reads the app-wide notification switch, which onViewCreated requires along with location
        // and overlay permission.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity().getApplicationContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Must run after validateAndSave, because it reads khatmah.getTimes(), which saveKhatmahTimes
     * fills. The page range is split evenly, and the remainder goes one page at a time to the last
     * wirds. Example: pages 1..604 with 5 times gives wirdLength 120 and rem 4, so wirds 1 to 4
     * get 121 pages: 1-120, 121-241, 242-362, 363-483, 484-604.
     */
    private void distributeWirds() {
        logTiming("time loading 2");
        // each prayer time has its own wird
        int wirdsCount = khatmah.getTimes().length;
        List<Wird> wirds = new ArrayList<>(wirdsCount);
        // length of each wird
        int wirdLength = (khatmah.getTotalPages() - khatmah.getStartPage() + 1) / wirdsCount;
        int rem = ((khatmah.getTotalPages() - khatmah.getStartPage() + 1) % wirdsCount);
        for (int i = 0; i < wirdsCount; i++) {
            Wird wird = new Wird();
            // The index is built as text: khatmah id 12 and i 3 give "120003". Integer.parseInt
            // throws if the joined digits exceed the int range.
            wird.setIndex(Integer.parseInt(khatmah.getKhatmahId() + "000" + i));
            wird.setTimestamp(khatmah.getTimes()[i].getTimeMillis());
            // Every wird after the first starts right after the previous one, so any extra
            // remainder page shifts all the later wirds.
            wird.setFirstPage((i == 0) ? khatmah.getStartPage() + i * wirdLength : wirds.get(i - 1).getLastPage() + 1);
            int lastpage = wird.getFirstPage() + (wirdLength - 1);
            // the last wirds take one extra page each to cover the remainder
            if (i > wirdsCount - 1 - rem) {
                lastpage += 1;
            }
            wird.setLastPage(lastpage);
            wirds.add(wird);
        }
        khatmah.setWirdCount(wirdsCount);
        // Both the current and the last wird id start at the first wird.
        khatmah.setCurrentWirdId(wirds.get(0).getIndex());
        khatmah.setLastWirdId(wirds.get(0).getIndex());
        khatmah.setWirds(wirds);

    }

    /**
     * Not cancelable, so the user has to choose a button. Both buttons clear confirmDialog. The
     * positive button hands the khatmah to ContentNavigator.completeKhatmah; the negative one
     * leaves the fragment through the back stack.
     */
    private void showCancelDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(homeActivity);
        builder.setMessage(R.string.delete_khatamah);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.downloadPrompt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                showToast(getString(R.string.cancel_khatmah));
                ContentNavigator.createFor(homeActivity).completeKhatmah(khatmah, homeActivity);
                confirmDialog = null;
            }
        });
        builder.setNegativeButton(R.string.downloadPrompt_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // The negative button also turns off the download prompt preference.
                AppSettings.getInstance().putBoolean(R.string.pref_ask_for_download, false);
                d.dismiss();
                confirmDialog = null;
                popBackStack();
            }
        });

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Sets the reminder time to now plus the khatmah's day count. Example: 30 days set today gives
     * a timestamp exactly 30 days from now.
     */
    private void setStartDate() {
        final Calendar firstTime = Calendar.getInstance();
        firstTime.add(Calendar.DAY_OF_YEAR, khatmah.getDays());
        khatmah.setReminderTime(firstTime.getTimeInMillis());

    }

    /**
     * The plural form follows khatmahDays. For 30 the field shows the localized "30" followed by
     * the plural word. The days watcher later looks for this suffix to remove it.
     */
    private void updateDaysText() {
        Resources res = homeActivity.getResources();

        String daysText = res.getQuantityString(R.plurals.days, khatmahDays, khatmahDays);
        daysEditText.setText(LocalizedText.formatNumber(homeActivity, khatmahDays) + " " + daysText);
    }

    /***
     *
     * @return
     * return false if the input is not valid
     */
    private boolean validateAndSave() {

        // Fails only when no prayer radio is checked and no custom hour was picked.
        if (prayerGroup.getCheckedRadioButtonId() == -1 && selectedHour == -1) {
            showToast(getString(R.string.chooseAtleastOnTimeOrPrayerDay));
            return false;
        }

        //intial values (as the page watchers keep them within 1..604)
        int from = fromPage;
        int to = toPage;


        // The watchers normally keep from below to. This check catches any pair that still ends up
        // reversed.
        if (from > to) {
            showToast(getString(R.string.checkvaluesInToFromPages));
            return false;
        }

        // check if any week day is selected
        if (!isAnyDaySelected()) {
            showToast(getString(R.string.chooseAtleastOnweekDay));
            return false;
        }

        // These fields are written to the khatmah before the reminder times are built, so they are
        // already changed even if a later check returns false.
        khatmah.setDays(khatmahDays);
        khatmah.setStartPage(from);
        khatmah.setTotalPages(to);
        // Every khatmah saved here gets pace 2. initViews enables the title field only for pace 4.
        khatmah.setPace(2);
        if (saturdayCheck.isChecked())
            khatmah.setSaturday(1);
        else
            khatmah.setSaturday(-1);

        if (sundayCheck.isChecked())
            khatmah.setSunday(1);
        else
            khatmah.setSunday(-1);
        if (mondayCheck.isChecked())
            khatmah.setMonday(1);
        else
            khatmah.setMonday(-1);

        if (tuesdayCheck.isChecked())
            khatmah.setTuesday(1);
        else
            khatmah.setTuesday(-1);
        if (wednesdayCheck.isChecked())
            khatmah.setWednesday(1);
        else
            khatmah.setWednesday(-1);
        if (thursdayCheck.isChecked())
            khatmah.setThursday(1);
        else
            khatmah.setThursday(-1);
        if (fridayCheck.isChecked())
            khatmah.setFriday(1);
        else
            khatmah.setFriday(-1);

        // These indexes point into the array from getPrayerTimes, and they are also saved through
        // setPrayerIndex. The switch in initViews reads them back, so both tables must use the same
        // numbers. Indexes 1 and 4 are never chosen here.
        switch (prayerGroup.getCheckedRadioButtonId()) {
            case R.id.fajr_radiobutton:
                selectedPrayerIndex = 0;
                break;
            case R.id.dhuhr_radiobutton:
                selectedPrayerIndex = 2;
                break;
            case R.id.asr_radiobutton:
                selectedPrayerIndex = 3;
                break;
            case R.id.maghrip_radiobutton:
                selectedPrayerIndex = 5;
                break;
            case R.id.ishaa_radiobutton:
                selectedPrayerIndex = 6;
                break;
        }

        // Walks forward one calendar day at a time for khatmahDays days, starting today. Each day
        // whose weekday box is checked adds at most one reminder. Example: 7 days with Saturday
        // and Monday checked gives two reminders, or one if today is one of those days and its
        // time has already passed.
        int days = khatmahDays;

        final Calendar startCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);
        //extract prayer times for the next (days) days
        for (int i = 0; i < days; i++) {
            int currentDay = startCalendar.get(Calendar.DAY_OF_WEEK);
            // The lookup uses the calendar's current millis. addPrayerTime changes that calendar
            // to the reminder time, so the next day's lookup starts from there.
            final Long[] times = AppSettings.getInstance().getPrayerTimes(startCalendar.getTimeInMillis());
            switch (currentDay) {
                case Calendar.SATURDAY: {
                    if (saturdayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }
                case Calendar.FRIDAY: {
                    if (fridayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }

                case Calendar.THURSDAY: {
                    if (thursdayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }

                case Calendar.WEDNESDAY: {
                    if (wednesdayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }

                case Calendar.TUESDAY: {
                    if (tuesdayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }

                case Calendar.MONDAY: {
                    if (mondayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }

                case Calendar.SUNDAY: {
                    if (sundayCheck.isChecked()) {
                        addPrayerTime(startCalendar, times);
                    }
                    break;
                }

            }
            // Moves a day forward from whatever time addPrayerTime left on the calendar.
            startCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Each reminder must get at least one page. Pages 1..10 hold 10 pages, so 12 reminders are
        // rejected, while 10 reminders give one page each.
        if (!(to + 1 - from >= prayerTimes.size())) {
            showToast(getString(R.string.chooseDaysMoreThanWirdsDays));
            return false;

        }

        // Reached when every matching day's time was already past, or the day span held no checked
        // weekday.
        if (prayerTimes == null || prayerTimes.size() <= 0) {
            showToast(getString(R.string.chooseAtleastOnTimeOrPrayerDay));
            // no way to start the khatmah without times
            return false;
        }

        // Called before the start date and times are set on the khatmah.
        ContentNavigator.submitKhatmah(homeActivity, khatmah, false);

        // set start date for the khatmah
        setStartDate();
        // save prayer times
        ArrayList<KhatmahTime> times = new ArrayList<>(prayerTimes.size());
        // Each request code uses the same id + "000" + i text as the wird indexes, so time i and
        // wird i share a number.
        for (int i = 0; i < prayerTimes.size(); i++) {
            KhatmahTime time = new KhatmahTime();
            time.setTimeMillis(prayerTimes.get(i));
            time.setRequestCode(Integer.parseInt(khatmah.getKhatmahId() + "000" + i));
            times.add(time);
        }
        saveKhatmahTimes(times, khatmah);

        return true;
    }

    /**
     * Turns off both clicks and the enabled state and clears the background, so the field also
     * looks inactive.
     */
    private void disableView(View view) {
        view.setClickable(false);
        view.setEnabled(false);
        view.setBackgroundColor(ContextCompat.getColor(homeActivity, android.R.color.transparent));
    }

    /**
     * Displays wider than 480 pixels get half the width, narrower ones two thirds. Example: 1080
     * gives 540 and 480 gives 320. The button must sit in a LinearLayout, or the cast fails.
     */
    private void setButtonWidth(Button btn) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        layoutParams.width = DeviceUtils.getDisplayWidth(homeActivity) > 480 ? DeviceUtils.getDisplayWidth(homeActivity) / 2 : DeviceUtils.getDisplayWidth(homeActivity) * 2 / 3;
        btn.setLayoutParams(layoutParams);
    }

    private void showTimePicker(KhatmahTimeDialog.TimeSetListener listener) {
        // Passes the current custom hour and minute, which are -1 when none was picked yet.
        KhatmahTimeDialog dialog = new KhatmahTimeDialog(homeActivity, -1, selectedHour, selectedMinute);
        dialog.setListener(listener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Only moves startTimeMillis forward; the measured gap is not stored anywhere.
     */
    private void logTiming(String msg) {
        String s = "" + (System.currentTimeMillis() - startTimeMillis);
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * For a new khatmah without wirds, this just stores the times. When wirds already exist, times
     * in the past are dropped. Each remaining time that is later than the reference wird and falls
     * on today moves lastWirdIndex, and with it lastWirdId, back by one.
     */
    private void saveKhatmahTimes(ArrayList<KhatmahTime> times, Khatamh khatmah) {

        if (khatmah.getWirds() != null && khatmah.getWirds().size() > 0) {
            int lastWirdIndex = khatmah.findLastWirdIndex();
            // The reference wird is the one before the last wird index, or the first wird when
            // that index is 0.
            Wird wird = khatmah.getWirds().get(lastWirdIndex > 0 ? (lastWirdIndex - 1) : 0);
            int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int wirdDayOfYear;
            Calendar wirdCal = Calendar.getInstance();
            wirdCal.setTimeInMillis(wird.getTimestamp());
            wirdDayOfYear = wirdCal.get(Calendar.DAY_OF_YEAR);


            // remove expired prayer times
            for (int i = 0; i < times.size(); i++) {
                Calendar temp = Calendar.getInstance();
                temp.setTimeInMillis(times.get(i).getTimeMillis());
                if (times.get(i).getTimeMillis() < System.currentTimeMillis()) {
                    // i-- keeps the loop on the same position, since remove shifts the next
                    // element into it. Without it, the element after each removed time would be
                    // skipped.
                    times.remove(i--);
                    continue;
                }
                // lastWirdIndex > 0 keeps the decrement from going below the first wird.
                if (times.get(i).getTimeMillis() > wird.getTimestamp() && lastWirdIndex > 0 && temp.get(Calendar.DAY_OF_YEAR) == currentDayOfYear) {
                    lastWirdIndex--;
                    khatmah.setLastWirdId(khatmah.getWirds().get(lastWirdIndex).getIndex());
                }
            }


        }
        khatmah.setTimes(times.toArray(new KhatmahTime[times.size()]));
    }

    /**
     * Storing hour and minute switches addPrayerTime into custom-time mode. The button shows a
     * 12-hour time with the AM/PM marker in the default locale, for example 06:30 PM.
     */
    private void updateOtherTime(Calendar cal) {
        selectedHour = cal.get(Calendar.HOUR_OF_DAY);
        selectedMinute = cal.get(Calendar.MINUTE);
        Date d = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        sdf.format(d);
        LocalizedText.setText(homeActivity, otherTimeBtn, sdf.format(d));
    }

    /**
     * Changes the calendar passed in from the loop in validateAndSave. Times already past are not
     * added, so a reminder set for today only counts if it is still ahead. Example: a custom time
     * of 06:30 checked at 09:00 skips today and adds tomorrow's 06:30.
     */
    private void addPrayerTime(Calendar calendar, Long[] times) {
        if (selectedHour != -1) {
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);
            calendar.set(Calendar.SECOND, 0);
            // The value 7 in prayerIndex marks a custom time, and otherTime keeps that time. This
            // lets initViews fall into its default branch and restore the button text.
            khatmah.setPrayerIndex(7);//special status for other time
            khatmah.setOtherTime(calendar.getTimeInMillis());

            // The prayer index and otherTime are already set at this point, even when this day's
            // time is skipped.
            if (Calendar.getInstance().after(calendar)) {
                return;
            }
        } else {
            khatmah.setPrayerIndex(selectedPrayerIndex);
            khatmah.setOtherTime(-1L);
            // In prayer mode otherTime is set to -1, so initViews does not restore a custom time.
            // A prayer that has already passed is skipped before the 30 minutes are added. The
            // stored reminder is 30 minutes after the prayer.
            calendar.setTimeInMillis(times[selectedPrayerIndex]);
            if (Calendar.getInstance().after(calendar)) {
                return;
            }
            calendar.add(Calendar.MINUTE,30);
        }
        prayerTimes.add(calendar.getTimeInMillis());
    }

    /**
     * Latitude must be within -90..90 and longitude within -180..180, with the ends allowed.
     * Example: (91, 0) fails, (90, 180) passes.
     */
    private boolean isValidCoordinates(double lat, double longitude) {
        boolean latTooHigh = lat > 90;
        boolean latTooLow = lat < -90;
        boolean lonTooHigh = longitude > 180;
        boolean lonTooLow = longitude < -180;
        if (latTooHigh || latTooLow || lonTooHigh || lonTooLow)
            return false;
        return true;
    }

    public static boolean canDrawOverlays(final Context context) {
        // Before API 23 there is no runtime overlay permission, so the check always passes there.
        if (Build.VERSION.SDK_INT < 23) { return true; }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CreateKhatmah.
     */
    public static CreateKhatmah newInstance(Khatamh khatmah, boolean editMode) {
        // Both values are read back in onCreate through the same keys.
        CreateKhatmah fragment = new CreateKhatmah();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KHATMAH, khatmah);
        args.putBoolean(ARG_EDIT_MODE, editMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupExtras() {
        //no extras needed here
    }

    /**
     * shows the add or edit title followed by the khatmah title
     */
    @Override
    protected void updateToolbarTitle(){

        // Inflated without a parent, then passed to the activity as its custom action bar view
        // together with the khatmah title.
        TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.create_khatmah_title, null, false);
        view.setTypeface(ArabicText.getTypefaceForStyle(true));
        view.setText(getActivity().getResources().getString((editMode)?R.string.addKhatmahTitle:R.string.editKhatmahTitle) + ' ' + khatmah.getTitle());
        ((HomeActivity) getActivity()).setActionBarCustomView(view, null, R.mipmap.menu_header_blue, true);
    }

    @Override
    public void resetToolbar() {
        // Turns off the toolbar overlay mode through the host activity.
        HomeActivity homeActivity = ((HomeActivity) getActivity());
        homeActivity.setToolbarOverlay(false);
    }

    private void applyTypefaces(View rootView) {

        ((TextView) rootView.findViewById(R.id.txt_item_header_tafsir)).setTypeface(ArabicText.getTypefaceForStyle(true));
        ((TextView) rootView.findViewById(R.id.daysNumberTV)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((TextView) rootView.findViewById(R.id.txt_item_header_night_mode)).setTypeface(ArabicText.getTypefaceForStyle(true));
        ((TextView) rootView.findViewById(R.id.from_page_tv)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((TextView) rootView.findViewById(R.id.to_page_tv)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((TextView) rootView.findViewById(R.id.reading_weekly_tv)).setTypeface(ArabicText.getTypefaceForStyle(true));
        ((TextView) rootView.findViewById(R.id.alert_titleTV)).setTypeface(ArabicText.getTypefaceForStyle(true));
        ((TextView) rootView.findViewById(R.id.other_time_TV)).setTypeface(ArabicText.getTypefaceForStyle(false));

    }

    /**
     * validateAndSave runs on a worker thread and calls this, so the toast is posted to the UI
     * thread.
     */
    private void showToast(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Needs homeActivity and khatmah, so it runs only after onCreate and after onViewCreated has
     * set the activity. The widgets are first filled from the khatmah, and the text watchers are
     * attached at the end in setupListeners. This way the initial setText calls here do not go
     * through the watchers.
     */
    private void initViews(View v) {
        applyTypefaces(v);
        khatmahNameEt = (EditText) v.findViewById(R.id.khatmah_name_et);
        daysEditText = (EditText) v.findViewById(R.id.daysNumberbtn);
        fromPageEt = (EditText) v.findViewById(R.id.from_page_btn);
        toPageEt = (EditText) v.findViewById(R.id.to_page_btn);

        khatmahNameEt.setTypeface(ArabicText.getTypefaceForStyle(true));
        daysEditText.setTypeface(ArabicText.getTypefaceForStyle(true));
        fromPageEt.setTypeface(ArabicText.getTypefaceForStyle(true));
        toPageEt.setTypeface(ArabicText.getTypefaceForStyle(true));

        saturdayCheck = (CheckedTextView) v.findViewById(R.id.satarday_checktextview);
        sundayCheck = (CheckedTextView) v.findViewById(R.id.sunday_checktextview);
        mondayCheck = (CheckedTextView) v.findViewById(R.id.monday_checktextview);
        tuesdayCheck = (CheckedTextView) v.findViewById(R.id.tuesday_checktextview);
        wednesdayCheck = (CheckedTextView) v.findViewById(R.id.wednsday_checktextview);
        thursdayCheck = (CheckedTextView) v.findViewById(R.id.thursday_checktextview);
        fridayCheck = (CheckedTextView) v.findViewById(R.id.friday_checktextview);

        saturdayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));
        sundayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));
        mondayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));
        tuesdayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));
        wednesdayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));
        thursdayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));
        fridayCheck.setTypeface(ArabicText.getTypefaceForStyle(false));

        fajrRadio = (RadioButton) v.findViewById(R.id.fajr_radiobutton);
        dhuhrRadio = (RadioButton) v.findViewById(R.id.dhuhr_radiobutton);
        asrRadio = (RadioButton) v.findViewById(R.id.asr_radiobutton);
        maghribRadio = (RadioButton) v.findViewById(R.id.maghrip_radiobutton);
        ishaaRadio = (RadioButton) v.findViewById(R.id.ishaa_radiobutton);

        fajrRadio.setTypeface(ArabicText.getTypefaceForStyle(false));
        dhuhrRadio.setTypeface(ArabicText.getTypefaceForStyle(false));
        asrRadio.setTypeface(ArabicText.getTypefaceForStyle(false));
        maghribRadio.setTypeface(ArabicText.getTypefaceForStyle(false));
        ishaaRadio.setTypeface(ArabicText.getTypefaceForStyle(false));

        prayerGroup = (RadioGroup) v.findViewById(R.id.radiaGroup);

        otherTimeBtn = (Button) v.findViewById(R.id.other_time_btn);
        startBtn = (Button) v.findViewById(R.id.start_khatmah_btn);
        cancelBtn = (Button) v.findViewById(R.id.cancel_khatmah_btn);

        setButtonWidth(startBtn);
        setButtonWidth(cancelBtn);

        otherTimeBtn.setTypeface(ArabicText.getTypefaceForStyle(true));
        startBtn.setTypeface(ArabicText.getTypefaceForStyle(true));
        cancelBtn.setTypeface(ArabicText.getTypefaceForStyle(true));

        saturdayCheck.setOnClickListener(this);
        sundayCheck.setOnClickListener(this);
        mondayCheck.setOnClickListener(this);
        tuesdayCheck.setOnClickListener(this);
        wednesdayCheck.setOnClickListener(this);
        thursdayCheck.setOnClickListener(this);
        fridayCheck.setOnClickListener(this);
        fajrRadio.setOnClickListener(this);
        dhuhrRadio.setOnClickListener(this);
        asrRadio.setOnClickListener(this);
        maghribRadio.setOnClickListener(this);
        ishaaRadio.setOnClickListener(this);
        otherTimeBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        if (!editMode) {
            disableView(daysEditText);
            disableView(fromPageEt);
            disableView(toPageEt);
            disableView(saturdayCheck);
            disableView(sundayCheck);
            disableView(mondayCheck);
            disableView(tuesdayCheck);
            disableView(wednesdayCheck);
            disableView(thursdayCheck);
            disableView(fridayCheck);
            disableView(v.findViewById(R.id.lyt_item_body_language));

        }
        // These copy the khatmah into the fields that the watchers and validateAndSave use, so an
        // edited khatmah starts from its stored values.
        khatmahDays = khatmah.getDays();
        fromPage = khatmah.getStartPage();
        toPage = khatmah.getTotalPages();
        updateDaysText();
        LocalizedText.setText(homeActivity, fromPageEt, "" + LocalizedText.formatNumber(homeActivity, fromPage));
        LocalizedText.setText(homeActivity, toPageEt, "" + LocalizedText.formatNumber(homeActivity, toPage));

        saturdayCheck.setChecked(khatmah.getSaturday() == 1);
        sundayCheck.setChecked(khatmah.getSunday() == 1);
        mondayCheck.setChecked(khatmah.getMonday() == 1);
        tuesdayCheck.setChecked(khatmah.getTuesday() == 1);
        wednesdayCheck.setChecked(khatmah.getWednesday() == 1);
        thursdayCheck.setChecked(khatmah.getThursday() == 1);
        fridayCheck.setChecked(khatmah.getFriday() == 1);

        // Reads back the indexes that validateAndSave assigns. Any other value, including 7 for a
        // custom time, falls to default and restores the time button only when otherTime is
        // positive.
        switch (khatmah.getPrayerIndex()) {
            case 0:
                fajrRadio.setChecked(true);
                break;
            case 2:
                dhuhrRadio.setChecked(true);
                break;
            case 3:
                asrRadio.setChecked(true);
                break;
            case 5:
                maghribRadio.setChecked(true);
                break;
            case 6:
                ishaaRadio.setChecked(true);
                break;
            default:
                final Calendar startCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);
                if (khatmah.getOtherTime() > 0) {
                    startCalendar.setTimeInMillis(khatmah.getOtherTime());
                    updateOtherTime(startCalendar);
                }
                break;
        }
        khatmahNameEt.setText(khatmah.getTitle());
        // Pace 4 enables the title field, but it is hidden right after in every case.
        if (khatmah.getPace() == 4) {
            khatmahNameEt.setEnabled(true);
        } else {
            khatmahNameEt.setEnabled(false);
        }
        khatmahNameEt.setVisibility(View.GONE);
        setupListeners();
    }

    /**
     * Returns true at the first checked day and false only when all seven are unchecked.
     */
    private boolean isAnyDaySelected() {
        if (saturdayCheck.isChecked())
            return true;
        if (sundayCheck.isChecked())
            return true;
        if (mondayCheck.isChecked())
            return true;
        if (tuesdayCheck.isChecked())
            return true;
        if (wednesdayCheck.isChecked())
            return true;
        if (thursdayCheck.isChecked())
            return true;
        if (fridayCheck.isChecked())
            return true;
        return false;
    }

    /**
     * Returns false whenever Play Services is not ready. A recoverable error shows the library's
     * dialog with request code 1000; any other error shows a toast and closes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(homeActivity);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, homeActivity,
                        1000).show();
            } else {
                showToast(getString(R.string.deviceNotSupported));
                homeActivity.finish();
            }
            return false;
        }
        return true;
    }

    private void popBackStack() {
        homeActivity.getSupportFragmentManager().popBackStack();

    }

    /**
     * Without permission, it asks for both location permissions with request code 1 and returns
     * false. With permission, it goes on to read the last location.
     */
    private boolean ensureLocation() {
        if (!hasLocationPermission()) {

            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, 1);
            return false;
        } else {
            fetchLastLocation();
            return true;
        }
    }

    /**
     * Creates the client on first use, and onConnected leads back here through ensureLocation. The
     * client is disconnected right after reading, so each call that finds it disconnected connects
     * again. A null location is ignored, coordinates out of range fall back to checkGpsAndLocate,
     * and any exception is only printed.
     */
    private void fetchLastLocation() {
        try {
            if (googleApiClient == null) {
                buildGoogleApiClient();
            }
            // The last location can only be read on a connected client; onConnected comes back here.
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
                return;
            }
            Location location = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            googleApiClient.disconnect();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                if (isValidCoordinates(latitude, longitude)) {
                    AppSettings.getInstance().setKhatmahLat((float) latitude);
                    AppSettings.getInstance().setKhatmahLong((float) longitude);
                    showToast(latitude + "  : longitude+");
                } else {
                    checkGpsAndLocate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        daysEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A press clears the field so a new number can be typed. The watcher then sees
                // empty text and sets khatmahDays to 30 until digits arrive.
                if (motionEvent.getAction() == MotionEvent.ACTION_BUTTON_PRESS || motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    daysEditText.setText("");
                return false;
            }
        });

        daysEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes the " days" plural suffix before parsing. Example: "15 days" gives index
                // 2 and parses "15". If the suffix is missing, the whole text is parsed;
                // unparseable text keeps 30, and zero or negative values become 1.
                String s = editable.toString();
                String days = homeActivity.getResources().getQuantityString(R.plurals.days, khatmahDays, khatmahDays);

                // index > 0 is required below, so a suffix at position 0, with no number in front
                // of it, is treated as not found.
                int index = s.indexOf(" " + days);
                int dayCount = 30;
                try {
                    dayCount = Integer.parseInt((index > 0) ? s.substring(0, index) : s.substring(0));
                } catch (Exception e) {
                }
                if (dayCount <= 0)
                    dayCount = 1;
                khatmahDays = dayCount;
                khatmah.setDays(khatmahDays);
            }

        });
        daysEditText.setOnFocusChangeListener(this);
        toPageEt.setOnFocusChangeListener(this);
        fromPageEt.setOnFocusChangeListener(this);

        fromPageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps fromPage inside 1..603 and below toPage. The first matching rule wins.
                // Example: with toPage 604, typing 700 gives 603, typing 0 or leaving the field
                // empty gives 1. Only the field is clamped; the text keeps what was typed until
                // focus leaves.
                String s = editable.toString();
                int page = 1;
                try {
                    page = Integer.parseInt(s);
                } catch (Exception e) {
                }
                if (page >= toPage)
                    page = toPage - 1;
                else if (page <= 0)
                    page = 1;
                else if (page >= 604) {
                    page = 603;
                }
                fromPage = page;
            }
        });
        toPageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps toPage inside 2..604 and above fromPage. Empty or unparseable text becomes
                // 604. Example: with fromPage 100, typing 50 gives 101.
                String s = editable.toString();
                int page = 604;
                try {
                    page = Integer.parseInt(s);
                } catch (Exception e) {
                }
                if (page > 604)
                    page = 604;
                else if (page <= 1)
                    page = 2;
                else if (page <= fromPage) {
                    page = fromPage + 1;
                }
                toPage = page;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 belongs to PermissionDialog. The dialog is opened again for as long as
        // location permission is still missing.
        if (requestCode == 4) {

            boolean hasLocation = hasLocationPermission();
            if (!hasLocation)
                startActivityForResult(new Intent(getContext(), PermissionDialog.class), 4);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click before the event is handled.
        DeviceUtils.hideSoftKeyboard(homeActivity);
        switch (view.getId()) {
            case R.id.sunday_checktextview:
            case R.id.thursday_checktextview:
            case R.id.wednsday_checktextview:
            case R.id.tuesday_checktextview:
            case R.id.monday_checktextview:
            case R.id.satarday_checktextview:
            case R.id.friday_checktextview:
                ((CheckedTextView) view).toggle();
                break;
            case R.id.fajr_radiobutton:
            case R.id.dhuhr_radiobutton:
            case R.id.asr_radiobutton:
            case R.id.maghrip_radiobutton:
            case R.id.ishaa_radiobutton:
                // Choosing a prayer clears the custom time. Without this, addPrayerTime would keep
                // using the old hour.
                otherTimeBtn.setText("-- : --");
                selectedHour = -1;
                selectedMinute = -1;
                break;
            case R.id.other_time_btn:
                DeviceUtils.hideSoftKeyboard(homeActivity);
                // Picking a time unchecks every prayer radio, so the custom time becomes the only
                // choice.
                KhatmahTimeDialog.TimeSetListener listener = new KhatmahTimeDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(int requestCode, int hour, int minute) {
                        fajrRadio.setChecked(false);
                        dhuhrRadio.setChecked(false);
                        asrRadio.setChecked(false);
                        maghribRadio.setChecked(false);
                        ishaaRadio.setChecked(false);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        updateOtherTime(calendar);
                    }
                };
                showTimePicker(listener);
                break;
            case R.id.start_khatmah_btn:
                // Saving needs location permission; without it the PermissionDialog opens instead,
                // with request code 4.
                if (!hasLocationPermission()) {
                    startActivityForResult(new Intent(getContext(), PermissionDialog.class), 4);
                } else {
                    homeActivity.showProgress();
                    DeviceUtils.hideSoftKeyboard(homeActivity);
                    startTimeMillis = System.currentTimeMillis();

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {

                            // Runs off the UI thread. On failure the progress is hidden and
                            // prayerTimes is replaced with a new list, so the next attempt does
                            // not append to the old times.
                            if (validateAndSave()) {
                                logTiming("time loading 1");
                                // Wirds are built only when the khatmah has no current wird, so an
                                // edited khatmah keeps its wirds and only gets new times.
                                if (khatmah.getCurrentWird() == null) {
                                    distributeWirds();
                                    khatmah.setCurrentPage(1);
                                }
                                logTiming("time loading 3");
                                // Gets the value that the preceding logTiming call just set, not
                                // the click time.
                                homeActivity.lastTimestamp = startTimeMillis;
                                ContentNavigator.createFor(homeActivity).saveKhatmahAndSync(khatmah, homeActivity);
                            } else {
                                homeActivity.hideProgress();
                                prayerTimes = new ArrayList<>();
                            }
                        }
                    };
                    Thread t = new Thread(r);
                    t.start();
                }
                break;
            case R.id.cancel_khatmah_btn:
                showCancelDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. A missing khatmah parcel gives a new Khatamh, so
        // initViews has one to read.
        if (getArguments() != null) {
            khatmah = getArguments().getParcelable(ARG_KHATMAH);
            if (khatmah == null) {
                khatmah = new Khatamh(getActivity());
            }
            editMode = getArguments().getBoolean(ARG_EDIT_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_khatmah, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the tracker's location updates when the fragment leaves its activity.
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When focus leaves a field, its text is rewritten from the stored value. This shows the
        // clamped page or the days count with its plural word. Example: typing 700 in the to field
        // shows 604 after focus leaves.
        if (v.getId() == R.id.daysNumberbtn && !hasFocus) {
            updateDaysText();
        } else if (v.getId() == R.id.from_page_btn && !hasFocus) {
            LocalizedText.setText(homeActivity, fromPageEt, fromPage + "");
        }
        if (v.getId() == R.id.to_page_btn && !hasFocus) {
            LocalizedText.setText(homeActivity, toPageEt, toPage + "");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before initViews, which uses the activity for resources and text.
        homeActivity = (HomeActivity) getActivity();
        initViews(view);

        // Location is read only when location, overlay and notification permission are all
        // present. Otherwise PermissionDialog opens with request code 4, which onActivityResult
        // handles.
        if (hasLocationPermission() && canDrawOverlays(getContext()) && areNotificationsEnabled())
            fetchLastLocation();
        else {
            startActivityForResult(new Intent(getContext(), PermissionDialog.class), 4);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Called once the client connects; it checks permission and then reads the last location.
        ensureLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is retried at once.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Registers this fragment for the callbacks, so a later connect() leads to onConnected. It
     * does not connect by itself.
     */
    protected synchronized void buildGoogleApiClient() {
        //Location services struff
        googleApiClient = new GoogleApiClient.Builder(homeActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Creates a new GPSTracker on each call and stops the old one first. Valid tracker coordinates
     * are stored; otherwise the stored last location is used, and if that is not valid either, a
     * Play Services client is built. When the tracker cannot get a location and the device is
     * online, the settings dialog is shown once and locationPromptShown is set. When offline, only
     * a network error toast is shown.
     */
    public void checkGpsAndLocate() {
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        gpsTracker = new GPSTracker(homeActivity);
        // check if GPS enabled
        if (locationPromptShown || gpsTracker.canGetLocation()) {
            // Cleared here so the next call without a usable tracker can show the settings prompt
            // again.
            locationPromptShown = false;
            double latitude = gpsTracker.getLatitude();

            double longitude = gpsTracker.getLongitude();

            if (isValidCoordinates(latitude, longitude)) {
                AppSettings.getInstance().setKhatmahLat((float) latitude);
                AppSettings.getInstance().setKhatmahLong((float) longitude);
            } else {
                LocationInfo locationInfo = AppSettings.getInstance().getLocation();
                if (isValidCoordinates(locationInfo.lastLat, locationInfo.lastLong)) {
                    AppSettings.getInstance().setKhatmahLat(locationInfo.lastLat);
                    AppSettings.getInstance().setKhatmahLong(locationInfo.lastLong);
                } else {
                    if (checkPlayServices()) {
                        buildGoogleApiClient();
                    }
                }

            }
        } else {

            if (ConnectivityHelper.getConnectionState(homeActivity) == ConnectivityHelper.STATE_CONNECTED) {
                locationPromptShown = true;
                showGpsSettingsDialog();
            } else {
                showToast(getString(R.string.download_error_network));
            }
            // GPS or Network is not enabled. Ask user to enable GPS/Network in settings.
        }
    }

    /**
     * Rewrites the page fields and the days text from the stored fields, without the watchers'
     * clamping being applied again.
     */
    public void refreshFields() {
        LocalizedText.setText(homeActivity, fromPageEt, fromPage + "");
        LocalizedText.setText(homeActivity, toPageEt, toPage + "");
        updateDaysText();
    }

    /**
     * The settings button opens the system location settings. Nothing here runs when the user
     * comes back, so location is only read again on the next call that reaches checkGpsAndLocate.
     */
    public void showGpsSettingsDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                homeActivity);
        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.gpsSettingsTitle));
        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.gpsSettingsMsg))
                .setPositiveButton(getResources().getString(R.string.settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

}
