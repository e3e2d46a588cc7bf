/*
 * Builds lists of PlanSource entries for khatmah plans: 240 quarter entries taken from PageLookup,
 * or 114 surah entries wrapped in SimplePlanSource. Every method reads names and resources through
 * the activity, so setActivity has to come first. addQuarterPrefixes then overwrites each entry's
 * text with the matching string from quarter_prefix_array.
 */
package com.talnerio.islamhouse.quran.presentation.repository;

import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.index.model.IndexItem;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahPlan;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.SimplePlanSource;
import com.talnerio.islamhouse.quran.presentation.contract.khatmah.KhatmahObserver;

import java.util.ArrayList;
import java.util.List;

public class QuarterRepository implements KhatmahObserver {

    /**
     * Needed by every builder for resource lookups; null until setActivity is called.
     */
    private FragmentActivity activity;

    public List<PlanSource> createQuarters() {

        List<PlanSource> sources = new ArrayList<>();
        PlanSource source;
        // one entry per quarter
        for (int i = 0; i < 240; i++) {
            // The returned KhatmahPlan is itself the PlanSource that goes into the list.
            KhatmahPlan plan = PageLookup.getQuarter(i);
            // The index item is labelled by PageLookup using the plan's page count and carries its
            // ayah count and surah number.
            plan.setSource(new IndexItem(null, PageLookup.getSuraName(activity, plan.getPageCount(), false), 1, plan.getPageCount(), plan.getAyahCount(), PageLookup.getSurahInfo(activity, plan.getPageCount()), plan.getSurahNumber(), null));
            source = plan;
            // Inserting at i on a list that already has i entries appends, so list order matches
            // quarter index 0 to 239.
            sources.add(i, source);
        }

        return sources;
    }

    public List<PlanSource> addQuarterPrefixes(List<PlanSource> khatmas) {
        String[] prefixes = activity.getResources().getStringArray(R.array.quarter_prefix_array);
        // A null or empty list is returned unchanged. Prefixes are assigned by position, so a list
        // longer than quarter_prefix_array throws ArrayIndexOutOfBoundsException.
        if (khatmas != null && khatmas.size() > 0) {
            for (int i = 0; i < khatmas.size(); i++) {
                khatmas.get(i).getSource().text = prefixes[i];
            }
        }
        return khatmas;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public List<PlanSource> createSurahs() {

        List<PlanSource> sources = new ArrayList<>();
        // one entry per surah
        for (int i = 1; i <= 114; i++) {
            SimplePlanSource source = new SimplePlanSource();
            // The item gets surah number i and the SURA_PAGES entry at i - 1, the zero-based slot
            // for surah i.
            IndexItem item = new IndexItem(PageLookup.getSuraName(activity, i, true), PageLookup.getSuraName(activity, i, false), 1, i, 0, PageLookup.getSurahInfo(activity, i), PageLookup.SURA_PAGES[i - 1], null);
            source.setSource(item);
            sources.add(source);
        }

        return sources;
    }
}
