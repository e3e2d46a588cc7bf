package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;

/**
 * The user settings that no other screen sets: each row is a checkbox or a choice whose value is
 * written to its preference through AppSettings. The last two rows open the prayer calculation
 * method and language dialogs.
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
            {R.string.pref_khatmah_started, R.string.setting_khatmah_reminders, 0}};

    private ViewGroup rows;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        this.inflater = inflater;
        rows = (ViewGroup) view.findViewById(R.id.lyt_settings);
        for (int[] row : CHECK_ROWS) {
            addCheckRow(row[0], row[1], row[2] == 1);
        }
        addChoiceRow(R.string.pref_translation_text_size, R.string.setting_translation_text_size,
                getResources().getStringArray(R.array.setting_text_size_values), false, -1);
        addChoiceRow(R.string.pref_khatmah_pages_count_per_time, R.string.setting_khatmah_pages,
                getResources().getStringArray(R.array.setting_khatmah_pages_values), true, 5);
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

    private void addCheckRow(final int key, int title, boolean unsetValue) {
        CheckBox box = (CheckBox) inflater.inflate(R.layout.settings_check_row, rows, false);
        box.setText(title);
        box.setChecked(AppSettings.getInstance().getBoolean(key, unsetValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().putBoolean(key, isChecked);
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
                                if (asFloat) {
                                    AppSettings.getInstance().putFloat(key, Float.parseFloat(values[which]));
                                } else {
                                    AppSettings.getInstance().putInt(key, Integer.parseInt(values[which]));
                                }
                                showChoice(row, title, values, which);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void showChoice(TextView row, int title, String[] values, int index) {
        row.setText(getString(title) + ": " + (index >= 0 ? values[index] : ""));
    }

    private int indexOf(String[] values, int key, boolean asFloat, float unsetValue) {
        AppSettings settings = AppSettings.getInstance();
        float stored = asFloat ? settings.getFloat(key, unsetValue) : settings.getInt(key, (int) unsetValue);
        for (int i = 0; i < values.length; i++) {
            if (Float.parseFloat(values[i]) == stored) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HomeActivity) getActivity()).updateDrawerSelection(MainMenu.SETTINGS_INDEX);
    }

    @Override
    protected void configureToolbar() {
        ((HomeActivity) getActivity()).setToolbarOverlay(false);
    }

    @Override
    protected void setupActionBar() {
        TextView title = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.create_khatmah_title, null, false);
        title.setText(R.string.settings);
        ((HomeActivity) getActivity()).setActionBarCustomView(title, null, R.mipmap.menu_header_blue, true);
    }
}
