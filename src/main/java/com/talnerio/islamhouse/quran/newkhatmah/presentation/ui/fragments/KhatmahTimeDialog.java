/*
 * Lets the user pick an hour and minute for one khatmah in a 12-hour TimePicker shown in a window
 * under the host's toolbar, and on OK passes the khatmah id with the chosen time to a
 * TimeSetListener. The constructor resolves the starting time, falling back to the current clock
 * when no hour is given, before createView builds and styles the picker. createView also looks up
 * the picker's internal hour, minute and AM/PM number pickers by platform id; when all three are
 * found, onClick reads the minute from them instead of from the TimePicker. Cancel, back and OK
 * all dismiss.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.garvitor.framework.android.utils.DeviceUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class KhatmahTimeDialog extends Dialog implements android.view.View.OnClickListener, TimePicker.OnTimeChangedListener {

    static public interface TimeSetListener {
        void onTimeSet(int khatmahId, int hour, int minute);
    }

    /**
     * No-op default, so OK works when setListener is never called.
     */
    private static TimeSetListener emptyListener = new TimeSetListener() {
        @Override
        public void onTimeSet(int khamahId, int hour, int minute) {

        }
    };

    private Context context;
    private TimeSetListener listener;

    private TimePicker timePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker amPmPicker;

    private Resources resources;
    /**
     * The picker does not use this id; it is passed back unchanged so the listener knows which
     * khatmah the time belongs to.
     */
    private int khatmahId;
    private int hour;
    private int minute;

    public KhatmahTimeDialog(Context context, int khatmahId, int hour, int minute) {
        super(context, R.style.Transparent);
        this.context = context;
        this.listener = emptyListener;
        this.khatmahId = khatmahId;
        this.hour = hour;
        this.minute = minute;
        // A negative hour means no time was given, and both hour and minute are then replaced with
        // the current time in the default zone. For example, hour -1 with minute 30 opens at the
        // current clock and ignores the 30.
        if (this.hour < 0) {
            this.hour = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH).get(Calendar.HOUR_OF_DAY);
            this.minute = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH).get(Calendar.MINUTE);
        }
        setContentView(createView(LayoutInflater.from(context)));
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_khatmah_time, null);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.x = 0;
        // Host must be a HomeActivity. The window starts below the status bar and toolbar and
        // fills the rest of the display height, for example 1920 - 240 = 1680 px.
        params.y = ((HomeActivity) context).getToolbarHeight() + ((HomeActivity) context).getStatusBarHeight();
        params.width = DeviceUtils.getDisplayWidth(context);
        params.height = DeviceUtils.getDisplayHigh((context)) - params.y;
        getWindow().setAttributes(params);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_cancel)).setTypeface(ArabicText.getTypefaceForStyle(true));
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_ok)).setTypeface(ArabicText.getTypefaceForStyle(true));
        timePicker = (TimePicker) view.findViewById(R.id.time);
        // Only the display is 12-hour; the hour set and read through the TimePicker stays in 0-23
        // form.
        timePicker.setIs24HourView(false);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Keeps the hour and minute fields in step with the picker as the user scrolls.
        timePicker.setOnTimeChangedListener(this);
        // Look up the TimePicker's internal number pickers to restyle their text
        resources = Resources.getSystem();
        // These ids name views inside the platform's TimePicker layout and may be absent from a
        // given layout, so each lookup can come back null and the checks below then skip the
        // styling.
        int hourId = resources.getIdentifier("hour", "id", "android");
        int minuteId = resources.getIdentifier("minute", "id", "android");
        int amPmId = resources.getIdentifier("amPm", "id", "android");
        hourPicker = (NumberPicker) timePicker.findViewById(hourId);
        minutePicker = (NumberPicker) timePicker.findViewById(minuteId);
        amPmPicker = (NumberPicker) timePicker.findViewById(amPmId);
        if (minutePicker != null && hourPicker != null && amPmPicker != null) {
            // Each picker's first child is taken as its text field and is given the body text size
            // and the app typeface.
            TextView hourTV = (TextView) hourPicker.getChildAt(0);
            TextView minuteTV = (TextView) minutePicker.getChildAt(0);
            TextView amPmTV = (TextView) amPmPicker.getChildAt(0);
            if (hourTV != null && minuteTV != null && amPmTV != null) {
                hourTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.textbody));
                minuteTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.textbody));
                amPmTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.textbody));
                hourTV.setTypeface(ArabicText.getTypefaceForStyle(false));
                minuteTV.setTypeface(ArabicText.getTypefaceForStyle(false));
                amPmTV.setTypeface(ArabicText.getTypefaceForStyle(false));
                // Clearing the key listener stops keyboard typing into the fields, leaving
                // scrolling as the way to change them.
                hourTV.setKeyListener(null);
                minuteTV.setKeyListener(null);
                amPmTV.setKeyListener(null);
            }
        }
        return view;
    }


    public void setListener(TimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // TimePicker values are the fallback, used when the internal pickers were not
                // found.
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                if (hourPicker != null && minutePicker != null && amPmPicker != null) {
                    int state = amPmPicker.getValue();
                    int hours = timePicker.getCurrentHour();
                    // An hour of 24 is set to 0 so the listener receives an hour in the 0-23
                    // range.
                    if (hours == 24)
                        hours = 0;
                    // When the internal pickers were found, the minute comes from the minute
                    // picker rather than the TimePicker.
                    int mins = minutePicker.getValue();
                    hour = hours;
                    minute = mins;
                }
                listener.onTimeSet(khatmahId, hour, minute);
            // There is no break after OK, so it falls through and the dialog closes after
            // notifying.
            case R.id.btn_cancel:
                dismiss();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int newHour, int newMinute) {
        // These fields are updated here, but onClick reads the pickers directly when OK is
        // pressed.
        this.hour = newHour;
        this.minute = newMinute;

    }
}
