/*
 * Builds the settings list in a fixed order: the general checkboxes, three choice rows, the
 * reminder checkboxes, the reminder times row, then the calculation method and language rows. Each
 * row reads its current value from AppSettings when it is built and writes straight back to
 * AppSettings when it changes. The reminder checkboxes and the times row also ask ReminderManager
 * to rearm the reminders. onCreateView sets the inflater and rows fields before any add helper
 * runs, because every helper inflates and appends through them.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.khatmah.ReminderManager;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;

import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The user settings that no other screen sets: each row is a checkbox or a choice whose value is
 * written to its preference through AppSettings. The reminder rows (the older settings-based
 * reminders) ask ReminderManager to arm them afresh on each change. The last two rows open the
 * prayer calculation method and language dialogs.
 */
public class AppSettingsFragment extends AbstractFragment {
    /**
     * Checkbox rows: preference key, title, value when unset (1 = true, as AppSettings reads it).
     */
    private static final int[][] CHECK_ROWS = {
            {R.string.pref_volume_key_navigation, R.string.setting_volume_keys, 0},
            {R.string.pref_use_new_background, R.string.setting_new_background, 1},
            {R.string.pref_use_arabic_reshaper, R.string.setting_arabic_reshaper, 0},
            {R.string.pref_display_marker_popup, R.string.setting_marker_popup, 1},
            {R.string.pref_night_mode, R.string.setting_night_mode, 0}};

    /**
     * Checkbox rows of the reminders (unset false): on, the weekdays and the prayers, as
     * AppSettings.isKhatmahStarted, isDayEnabled and isPrayerEnabled read them.
     */
    private static final int[][] REMINDER_ROWS = {
            {R.string.pref_khatmah_started, R.string.setting_khatmah_reminders},
            {R.string.pref_khatmah_sunday, R.string.khatmah_sunday},
            {R.string.pref_khatmah_monday, R.string.khatmah_monday},
            {R.string.pref_khatmah_tuesday, R.string.khatmah_tuesday},
            {R.string.pref_khatmah_wednesday, R.string.khatmah_wednesday},
            {R.string.pref_khatmah_thursday, R.string.khatmah_thursday},
            {R.string.pref_khatmah_friday, R.string.khatmah_friday},
            {R.string.pref_khatmah_saturday, R.string.khatmah_saturday},
            {R.string.pref_khatmah_fajr, R.string.khatmah_fajr},
            {R.string.pref_khatmah_dhuhur, R.string.khatmah_dhuhr},
            {R.string.pref_khatmah_asr, R.string.khatmah_asr},
            {R.string.pref_khatmah_maghrib, R.string.khatmah_maghrib},
            {R.string.pref_khatmah_ishaa, R.string.khatmah_isha}};

    /**
     * The container that every row is appended to, so the on-screen order is the order of the add
     * calls.
     */
    private ViewGroup rows;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        // Must be stored before the first add call, because the helpers inflate through this field
        // and not through the parameter.
        this.inflater = inflater;
        rows = (ViewGroup) view.findViewById(R.id.lyt_settings);
        for (int[] row : CHECK_ROWS) {
            // Turns the third column into the unset value; for example, the new background row has
            // 1, so it shows checked while its preference was never written.
            addCheckRow(row[0], row[1], row[2] == 1, false);
        }
        // Night brightness is stored as an int, and 255 is used while it is unset.
        addChoiceRow(R.string.pref_night_mode_text_brightness, R.string.setting_night_brightness,
                getResources().getStringArray(R.array.setting_night_brightness_values), false, 255);
        // -1 is the unset value here; when it matches none of the values, indexOf gives -1, so the
        // row shows an empty value and the dialog opens with no item checked.
        addChoiceRow(R.string.pref_translation_text_size, R.string.setting_translation_text_size,
                getResources().getStringArray(R.array.setting_text_size_values), false, -1);
        // Pages per time is stored as a float (asFloat is true), and 5 is used while it is unset.
        addChoiceRow(R.string.pref_khatmah_pages_count_per_time, R.string.setting_khatmah_pages,
                getResources().getStringArray(R.array.setting_khatmah_pages_values), true, 5);
        for (int[] row : REMINDER_ROWS) {
            // Reminder rows are unchecked while unset and pass reminder = true, so each toggle
            // also rearms the reminders.
            addCheckRow(row[0], row[1], false, true);
        }
        addTimesRow();
        addRow(getString(R.string.setting_calc_method)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CalcMethodDialog(getActivity()).show();
            }
        });
        addRow(getString(R.string.setting_language)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNavigator.createFor(getActivity()).showRestartDialog();
            }
        });
        return view;
    }

    private void addCheckRow(final int key, int title, boolean unsetValue, final boolean reminder) {
        // Inflating against rows without attaching gives the box rows' layout params; the addView
        // at the end attaches it.
        CheckBox box = (CheckBox) inflater.inflate(R.layout.settings_check_row, rows, false);
        box.setText(title);
        // The state is set before the listener is attached, so this initial setChecked neither
        // writes the preference nor triggers a reminder update.
        box.setChecked(AppSettings.getInstance().getBoolean(key, unsetValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().putBoolean(key, isChecked);
                if (reminder) {
                    ReminderManager.getInstance().requestReminderUpdate(getActivity());
                }
            }
        });
        rows.addView(box);
    }

    private TextView addRow(String text) {
        TextView row = (TextView) inflater.inflate(R.layout.settings_choice_row, rows, false);
        row.setText(text);
        rows.addView(row);
        return row;
    }

    /**
     * A row showing "title: chosen value"; a tap opens a single-choice list of the values and the
     * pick is stored as a float or an int, as AppSettings reads that preference.
     */
    private void addChoiceRow(final int key, final int title, final String[] values, final boolean asFloat,
                              final float unsetValue) {
        // The row starts blank, and showChoice fills in "title: value" on the next line.
        final TextView row = addRow("");
        showChoice(row, title, values, indexOf(values, key, asFloat, unsetValue));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setSingleChoiceItems(values, indexOf(values, key, asFloat, unsetValue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen string is parsed to the type AppSettings reads for
                                // this key; for example, a value "3" is stored as 3.0f when
                                // asFloat is true and as 3 otherwise.
                                if (asFloat) {
                                    AppSettings.getInstance().putFloat(key, Float.parseFloat(values[which]));
                                } else {
                                    AppSettings.getInstance().putInt(key, Integer.parseInt(values[which]));
                                }
                                // The row is refreshed from the picked index directly, without
                                // reading the preference back.
                                showChoice(row, title, values, which);
                                // Dismissing here makes one tap both choose a value and close the
                                // list.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void showChoice(TextView row, int title, String[] values, int index) {
        // A -1 index, meaning the stored value matches no entry, shows the title with nothing
        // after the colon.
        row.setText(getString(title) + ": " + (index >= 0 ? values[index] : ""));
    }

    /**
     * The reminder times row, "title: 05:00, 21:30": a tap opens the time dialog, and the time picked
     * is added, or taken out when it is there already. Stored as AppSettings reads them: "HH:mm"
     * entries joined by ";;", and their count.
     */
    private void addTimesRow() {
        final TextView row = addRow("");
        showTimes(row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KhatmahTimeDialog dialog = new KhatmahTimeDialog(getActivity(), -1, -1, 0);
                dialog.setListener(new KhatmahTimeDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(int khatmahId, int hour, int minute) {
                        AppSettings settings = AppSettings.getInstance();
                        // Rebuilds the current set from storage on every pick; null is treated as
                        // no times.
                        String[] stored = settings.getKhatmahTimes(false);
                        // A TreeSet keeps the times unique and sorted, and the zero-padded "HH:mm"
                        // strings sort in clock order.
                        TreeSet<String> times = new TreeSet<String>();
                        if (stored != null) {
                            times.addAll(Arrays.asList(stored));
                        }
                        // Locale.US keeps ASCII digits whatever the device locale is, so the
                        // stored entries always have the same form.
                        String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                        // Toggles the time: with {05:00, 21:30} stored, a pick of 06:15 saves
                        // "05:00;;06:15;;21:30" with count 3, while a pick of 21:30 saves "05:00"
                        // with count 1.
                        if (!times.remove(time)) {
                            times.add(time);
                        }
                        // The joined string and the count are written together so that they stay
                        // in step; an empty set stores "" and 0.
                        settings.putString(R.string.pref_khatmah_times, TextUtils.join(";;", times));
                        settings.putInt(R.string.pref_khatmah_times_count, times.size());
                        showTimes(row);
                        // Rearms the reminders once the new times are saved.
                        ReminderManager.getInstance().requestReminderUpdate(getActivity());
                    }
                });
                dialog.show();
            }
        });
    }

    private void showTimes(TextView row) {
        String[] times = AppSettings.getInstance().getKhatmahTimes(false);
        // With no stored times, the row shows the title followed by an empty value.
        row.setText(getString(R.string.setting_khatmah_times) + ": " + (times != null ? TextUtils.join(", ", times) : ""));
    }

    /**
     * Reads the stored value as a float or an int according to asFloat, then returns the first
     * index whose string parses to exactly that number, or -1. Every value string must parse as a
     * number; for example, a stored int 255 matches "255".
     */
    private int indexOf(String[] values, int key, boolean asFloat, float unsetValue) {
        AppSettings settings = AppSettings.getInstance();
        // For int keys, the float unset value is cast back to int, so 255f becomes 255.
        float stored = asFloat ? settings.getFloat(key, unsetValue) : settings.getInt(key, (int) unsetValue);
        for (int i = 0; i < values.length; i++) {
            if (Float.parseFloat(values[i]) == stored) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void setupActionBar() {
        showTitleBar(R.string.settings, MainMenu.SETTINGS_INDEX);
    }
}
