/*
 * Plan source that carries only a SourceItem, set after construction and null until then. getKind
 * returns 1, unlike KhatmahPlan's 0.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import com.talnerio.islamhouse.quran.data.model.SourceItem;

public class SimplePlanSource extends  PlanSource {
    private SourceItem source;

    @Override
    public SourceItem getSource() {
        return source;
    }

    public void setSource(SourceItem source) {
        this.source = source;
    }

    @Override
    public int getKind() {
        return 1;
    }
}
