/*
 * Displays one list of wirds for a khatmah, with the title in the host's action bar, or a next or
 * previous "no wirds" message when the list is empty. newInstance packs the khatmah, the list, the
 * title and the flag into the fragment arguments; onCreate unpacks them into fields, and
 * onViewCreated chooses between the RecyclerView and the message. The host must be a HomeActivity,
 * because the activity is cast in onCreateView and setupTitle, and clearToolbarOverlay uses it
 * through the stored field.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.WirdAdapter;
import com.talnerio.islamhouse.quran.util.ArabicText;

import java.util.ArrayList;

public class WirdsFragment extends AbstractFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; changing one without the other leaves the
     * fields at null or false.
     */
    private static final String ARG_KHATMAH = "param1";
    private static final String ARG_WIRDS = "param2";
    private static final String ARG_TITLE = "param3";
    private static final String ARG_NEXT_WIRDS = "param4";

    private Khatamh khatmah;
    private ArrayList<Wird> wirds;
    private String title;
    private boolean nextWirds;

    private HomeActivity activity;

    /**
     * Android recreates fragments through this no-argument constructor, so all state has to come
     * from the arguments Bundle.
     */
    public WirdsFragment() {
        // Required empty public constructor
    }


    /**
     * nextWirds only picks which empty-list message is shown, "next" or "previous". The list can
     * be null or empty.
     */
    public static WirdsFragment newInstance(Khatamh khatmah,
                                            ArrayList<Wird> wirds, String title, boolean nextWirds) {
        WirdsFragment fragment = new WirdsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KHATMAH, khatmah);
        args.putParcelableArrayList(ARG_WIRDS, wirds);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_NEXT_WIRDS, nextWirds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupTitle() {
        // A new title view is inflated on each call and placed in the action bar with the blue
        // menu header icon; a null title shows as blank text.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.create_khatmah_title, null, false);
        textView.setTypeface(ArabicText.getTypefaceForStyle(true));
        textView.setText(title);
        ((HomeActivity) getActivity()).setActionBarCustomView(textView, null, R.mipmap.menu_header_blue , true);
    }

    @Override
    protected void onWirdsCleared() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so there are no wirds, nextWirds is
        // false and the "no previous wirds" message shows.
        if (getArguments() != null) {
            khatmah = getArguments().getParcelable(ARG_KHATMAH);
            wirds = getArguments().getParcelableArrayList(ARG_WIRDS);
            title = getArguments().getString(ARG_TITLE);
            nextWirds = getArguments().getBoolean(ARG_NEXT_WIRDS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set here and read by clearToolbarOverlay, which therefore relies on the view having been
        // created, and on the host being a HomeActivity, or the cast fails.
        activity = (HomeActivity) getActivity();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wirds, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.wirdsRecyclerView);
        TextView noWirds = (TextView) view.findViewById(R.id.noWirdsTV);
        noWirds.setTypeface(ArabicText.getTypefaceForStyle(false));
        // The layout manager is set in both branches, but an adapter is set only when there are
        // wirds to show.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Null and empty lists are handled the same way. Example: nextWirds true with an empty
        // list shows noNextWirds and hides the RecyclerView.
        if (wirds == null || wirds.size() == 0) {
            noWirds.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noWirds.setText(nextWirds ? getActivity().getString(R.string.noNextWirds) : getActivity().getString(R.string.noPrewirds));
        } else {
            noWirds.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter receives the khatmah together with the list, both as read from the
            // arguments.
            WirdAdapter wirdAdapter = new WirdAdapter(activity, khatmah, wirds);
            recyclerView.setAdapter(wirdAdapter);
        }
    }
    @Override
    public void clearToolbarOverlay() {
            // Turns off the host's toolbar overlay through the activity stored in onCreateView
            // rather than through getActivity().
            activity.setToolbarOverlay(false);
    }
}
