package com.talnerio.islamhouse.quran.presentation.repository;

import android.content.Context;

import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.presentation.contract.khatmah.KhatmahTracker;
import com.talnerio.islamhouse.quran.util.Preferences;

import java.util.List;

/**
 * Holds the current {@link Khatamh} and loads khatmahs from the database.
 */
public class KhatmahRepository implements KhatmahTracker {

    /**
     * Database access
     */
    private final DatabaseNames database;

    /**
     * Holds current user's khatma
     */
    private Khatamh currentKhatmah;

    public KhatmahRepository(Context ctx) {
        database = new DatabaseNames(ctx);
    }

    /**
     * Stores the current khatma and arms its alarms again
     *
     * @return the current khatma
     */
    public Khatamh loadCurrentKhatmah() {

        // currentKhatmah is null until setCurrentKhatmah is called. The same instance is returned,
        // so callers share the object the repository holds.
        database.saveKhatmah(currentKhatmah);
        // Every save arms the khatmah's alarms again, so each one carries the state just stored.
        Preferences lifecycle = new Preferences();
        lifecycle.setKhatamh(currentKhatmah);
        lifecycle.start();
        return currentKhatmah;
    }

    public void setCurrentKhatmah(Khatamh currentKhatmah) {
        this.currentKhatmah = currentKhatmah;
    }

    public Khatamh getCurrentKhatmahOrLoad() {
        return loadCurrentKhatmah();
    }

    /**
     * @see DatabaseNames#loadKhatmahs()
     * @return all khatmas existing in database
     */
    public List loadKhatmahs() {

        return database.loadKhatmahs();

    }

    public Khatamh getCurrentKhatmah() {
        return currentKhatmah;
    }

    public void clearCurrentKhatmah() {
        // Throws NullPointerException if no khatmah has been set.
        currentKhatmah.reset();
    }
}
