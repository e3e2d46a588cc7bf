/*
 * Base for plan sources. Each subclass gives its SourceItem and a kind number: 0 in KhatmahPlan
 * and 1 in SimplePlanSource.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import com.talnerio.islamhouse.quran.data.model.SourceItem;

public abstract class PlanSource {


    public abstract SourceItem getSource();

    public abstract int getKind();
}
