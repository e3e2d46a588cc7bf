/*
 * Displays summary statistics for one khatmah passed as a parcelable argument: the number of
 * wirds, the number of pages, the pages in the current wird, how many wirds the reader is ahead of
 * or behind schedule, and the end date. onCreate reads the khatmah, onViewCreated binds and styles
 * the views and then calls updateStatistics. updateStatistics is public and writes into the views
 * bound in onViewCreated, so it needs the view to exist first. computeDelay compares today's
 * day-of-year with the khatmah's scheduled times to get the signed schedule difference.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TextStatisticFragment extends Fragment {
    // argument key for the khatmah
    private static final String ARG_KHATMAH = "param1";
    /**
     * Set from the arguments in onCreate and stays null without them.
     */
    private Khatamh khatamh;
    private TextView wirdCountView;
    private TextView pageCountView;
    private TextView delayedView;
    private TextView pagesInWirdView;
    private TextView delayedLabelView;
    private TextView endDateView;
    private TextView endDateTitleView;

    /**
     * Styles the static label views, which are not kept as fields, with the same typeface as the
     * value views.
     */
    private void applyTypefaces(View view) {
        final TextView numberOfPagesLabel = (TextView) view.findViewById(R.id.number_of_pages_label_tv);
        final TextView numberOfWirdsLabel = (TextView) view.findViewById(R.id.number_of_wirds_label_tv);
        final TextView khatmahDetails = (TextView) view.findViewById(R.id.khatmah_details);
        final TextView delayedLabel = (TextView) view.findViewById(R.id.delayed_label_tv);
        final TextView numberOfPagesInWirdLabel = (TextView) view.findViewById(R.id.number_of_pages_in_wird_label_tv);

        numberOfPagesLabel.setTypeface(ArabicText.getTypefaceForStyle(false));
        numberOfWirdsLabel.setTypeface(ArabicText.getTypefaceForStyle(false));
        khatmahDetails.setTypeface(ArabicText.getTypefaceForStyle(false));
        delayedLabel.setTypeface(ArabicText.getTypefaceForStyle(false));
        numberOfPagesInWirdLabel.setTypeface(ArabicText.getTypefaceForStyle(false));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TextStatisticFragment.
     */
    public static TextStatisticFragment newInstance(Khatamh khatamh) {
        TextStatisticFragment fragment = new TextStatisticFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KHATMAH, khatamh);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns how many wirds the reader is ahead (positive) or behind (negative) today's schedule.
     * It assumes getTimes() is in ascending order. For example, with days {10,11,12,13}, today 20
     * and current wird index 1, dueIndex is 4 and the result is 1 - 4 = -3, meaning three wirds
     * behind.
     */
    private int computeDelay() {
        Calendar calendar = Calendar.getInstance();
        KhatmahTime today = new KhatmahTime();
        today.setTimeMillis(calendar.getTimeInMillis());
        KhatmahTime[] times = khatamh.getTimes();

        int index = khatamh.findCurrentWirdIndex();
        // Current wird index is used directly as an index into the times array.
        KhatmahTime time = times[index];
        // Times in the first time's year use the false flag and all others the true flag, giving
        // one shared day scale.
        int startYear = times[0].getYear();

        // Today and the current wird's time each take the year flag of their own year, as the
        // times in timeArray do, so all the day numbers are compared on one scale.
        int currentWirdDay = time.getDayOfYear(time.getYear() != startYear);

        int currentDay = today.getDayOfYear(today.getYear() != startYear);


        int[] timeArray = new int[times.length];

        for (int i = 0; i < times.length; i++) {
            timeArray[i] = times[i].getYear() == startYear ? times[i].getDayOfYear(false) : times[i].getDayOfYear(true);
        }

        int dueIndex = 0;
        // Scans from the last time backwards. Ending at dueIndex gives the number of scheduled days
        // before today, so today 12 with days {10,11,12,13} gives 2.
        for (int i = timeArray.length - 1; i >= 0; i--) {
            // When today precedes every time, each step sets dueIndex to i and the scan ends at 0;
            // when today is past the last time, e.g. today 20 after {10,11,12,13}, the first step
            // gives 4.
            if (currentDay == timeArray[i]) {
                dueIndex = i;
                break;
            } else if (currentDay < timeArray[i]) {
                dueIndex = i;
            } else if (currentDay > timeArray[i]) {
                dueIndex = i + 1;
                break;
            }

        }


        // On the current wird's own day the reader counts as on schedule, whatever dueIndex is.
        if (currentDay == currentWirdDay)
            return 0;
        return index - dueIndex;
    }

    /**
     * Does nothing when the khatmah has no wirds list.
     */
    public void updateStatistics() {
        if (khatamh.getWirds() == null) return;


        int numberOfWirds = khatamh.getWirds().size();
        LocalizedText.setLocalizedText(getContext(), wirdCountView, "" + numberOfWirds);

        // Inclusive page count: with total pages 604 and start page 1 this gives 604.
        int numberOfPages = khatamh.getTotalPages() - khatamh.getStartPage() + 1;
        LocalizedText.setLocalizedText(getContext(), pageCountView, "" + numberOfPages);

        int delayed = 0;
        // With no current wird, the size of the last wird is shown and delay stays 0, so the
        // neutral grey branch below is taken.
        if (khatamh.getCurrentWird() == null) {
            if ((khatamh.getWirds() != null) && (khatamh.getWirds().size() > 0)) {
                Wird wird = khatamh.getWirds().get(khatamh.getWirds().size() - 1);
                if (wird != null) {
                    LocalizedText.setLocalizedText(getContext(), pagesInWirdView, "" + (wird.getLastPage() - wird.getFirstPage() + 1));
                }

            }
        } else {

            LocalizedText.setLocalizedText(getContext(), pagesInWirdView, "" + (khatamh.getCurrentWird().getLastPage() - khatamh.getCurrentWird().getFirstPage() + 1));
            delayed = computeDelay();
        }

        // Ahead of schedule is shown in blue and behind in red; zero reuses the ahead label in
        // grey.
        if (delayed > 0) {
            delayedLabelView.setText(getActivity().getResources().getString(R.string.wirds_pressed));
            delayedLabelView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.black_blue_text));
            delayedView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.black_blue_text));
        } else if (delayed < 0) {
            delayedLabelView.setText(getActivity().getResources().getString(R.string.delayed_wirds));

            delayedLabelView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.holo_red_dark));
            delayedView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.holo_red_dark));
        } else {
            delayedLabelView.setText(getActivity().getResources().getString(R.string.wirds_pressed));

            delayedLabelView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.gray_text));
            delayedView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.gray_text));
        }
        // Only the magnitude is shown; the sign is carried by the label and colour chosen above.
        delayedView.setText("" + Math.abs(delayed));
        LocalizedText.setLocalizedText(getContext(), delayedView, "" + Math.abs(delayed));

        // set end date
        Calendar calendar = Calendar.getInstance();
        // End date comes from the khatmah's reminder time.
        calendar.setTimeInMillis(khatamh.getReminderTime());
        // The isGravityLeft resource picks month-first or day-first order, both in the default
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getBoolean(R.bool.isGravityLeft) ? "MMM dd, yyyy" : "dd MMM yyyy", Locale.getDefault());

        endDateView.setText(dateFormat.format(calendar.getTime()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            khatamh = getArguments().getParcelable(ARG_KHATMAH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_text_statistic, container, false);
    }

    /**
     * Binds the views before updateStatistics, which writes into all of them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wirdCountView = (TextView) view.findViewById(R.id.number_of_wirds_tv);
        pageCountView = (TextView) view.findViewById(R.id.number_of_pages_tv);
        delayedView = (TextView) view.findViewById(R.id.delayed_tv);
        delayedLabelView = (TextView) view.findViewById(R.id.delayed_label_tv);
        pagesInWirdView = (TextView) view.findViewById(R.id.number_of_pages_in_wird_tv);
        endDateView = (TextView) view.findViewById(R.id.khatmah_end_date);
        endDateTitleView = (TextView) view.findViewById(R.id.khatmah_end_date_title_TV);

        wirdCountView.setTypeface(ArabicText.getTypefaceForStyle(false));
        pageCountView.setTypeface(ArabicText.getTypefaceForStyle(false));
        delayedView.setTypeface(ArabicText.getTypefaceForStyle(false));
        delayedLabelView.setTypeface(ArabicText.getTypefaceForStyle(false));
        pagesInWirdView.setTypeface(ArabicText.getTypefaceForStyle(false));
        endDateView.setTypeface(ArabicText.getTypefaceForStyle(false));
        endDateTitleView.setTypeface(ArabicText.getTypefaceForStyle(false));

        applyTypefaces(view);

        updateStatistics();
    }

}
