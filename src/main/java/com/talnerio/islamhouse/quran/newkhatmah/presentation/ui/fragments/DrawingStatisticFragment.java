/*
 * Shows how far a khatmah has progressed, as a percentage text and an animated circular progress
 * bar. newInstance puts the Khatamh in the arguments, onCreate reads it back, and onViewCreated
 * computes the percentage, sizes the bar to half the shorter screen side and animates it. onResume
 * switches the bar's marker off again.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.ui.widgets.HoloCircularProgressBar;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;
import com.garvitor.framework.android.utils.DeviceUtils;

import java.util.List;

public class DrawingStatisticFragment extends Fragment
{
	/**
	 * Read from the arguments in onCreate. It stays null without arguments, and calculateProgress
	 * dereferences it, so create this fragment through newInstance.
	 */
	private Khatamh	khatmah;
    private HoloCircularProgressBar progressBar;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param khatmah
	 *            khatmah.
	 * @return A new instance of fragment DrawingStatisticFragment.
	 */
	public static DrawingStatisticFragment newInstance(Khatamh khatmah)
	{
		DrawingStatisticFragment fragment = new DrawingStatisticFragment();
		Bundle args = new Bundle();
		// The key "param1" must match the one read in onCreate.
		args.putParcelable("param1", khatmah);
		fragment.setArguments(args);
		return fragment;
	}

	public DrawingStatisticFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			khatmah = getArguments().getParcelable("param1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_drawing_statistic, container, false);

		return v;
	}

    /**
     * Returns 0 when there are no wirds and 100 when the current wird id is -1. Otherwise it finds
     * the list position of the wird whose getIndex equals the current id and returns position ×
     * 100 / count. For example, 30 wirds with the match at position 9 give 900 / 30 = 30. If
     * nothing matches, the position stays 0; if several wirds match, the last one wins.
     */
    private int calculateProgress() {
        int progress = 0;
        List<Wird> wirds = khatmah.getWirds();
        int currentWirdId = khatmah.getCurrentWirdId();
        int wirdCount = (wirds != null) ? wirds.size() : 0;
        int currentWirdIndex = 0;

        if (wirdCount <= 0) {
            return progress;
        }
        if (currentWirdId == -1) {// khatmah is finished
            progress = 100;
        } else {
            for (int i = 0; i < wirdCount; i++) {
                if (wirds.get(i).getIndex() == currentWirdId) {
                    currentWirdIndex = i;
                }
            }

            // Integer division truncates, so 3 wirds with the match at position 2 give 200 / 3 =
            // 66.
            progress = (currentWirdIndex * 100) / wirdCount;
        }
        return progress;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
        super.onViewCreated(view, savedInstanceState);
        int progress = calculateProgress();
        // Inserts the percentage, written in localized digits, into the txt_khatmah_progress
        // format string.
        String completedKhatmahMsg = String.format(getString(R.string.txt_khatmah_progress), LocalizedText.toLocalizedNumber(getContext(),Math.round(progress)));
        TextView txtKhatmahProgress = (TextView) view.findViewById(R.id.txt_khatmah_read_progress);
        txtKhatmahProgress.setTypeface(ArabicText.getTypefaceForStyle(false));
        txtKhatmahProgress.setText(completedKhatmahMsg);

        progressBar = (HoloCircularProgressBar) view.findViewById(R.id.pgs_khatmah_read);
        RelativeLayout mainLay = (RelativeLayout) view.findViewById(R.id.lyt_khatmah_read_progress);
        // This cast requires the layout to be a direct child of a ViewPager.
        final ViewPager.LayoutParams mainLayoutParams = (ViewPager.LayoutParams) mainLay.getLayoutParams();
        // Takes the smaller screen side and halves it, so 1080 × 1920 gives a 540 × 540 square for
        // both the layout and the bar.
        int squareSize = DeviceUtils.getDisplayWidth(getContext())<DeviceUtils.getDisplayHigh(getContext())?
                         DeviceUtils.getDisplayWidth(getContext()):DeviceUtils.getDisplayHigh(getContext());
        squareSize = squareSize/2;
        mainLayoutParams.width = squareSize;
        mainLayoutParams.height = mainLayoutParams.width;
        mainLay.setLayoutParams(mainLayoutParams);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        lp.width = squareSize;
        lp.height = squareSize;
        progressBar.setLayoutParams(lp);

        // The bar takes a fraction from 0 to 1, so 30 becomes 0.3.
        float progressToFloat = (float) progress/100;
        // With a single target value, the animator moves the bar's "progress" property from its
        // current value to the target over one second, slowing toward the end.
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progressToFloat);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
        progressBar.setMarkerEnabled(false);
	}

    @Override
    public void onResume() {
        super.onResume();
        // progressBar is set in onViewCreated, which runs before onResume.
        progressBar.setMarkerEnabled(false);
    }
}
