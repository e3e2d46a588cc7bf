/*
 * Tracks how many times the work for one ayah has been tried against a cap, and restarts the count
 * whenever the tracked sura and ayah change. Callers set the ayah, increment after each attempt
 * and ask shouldRetry before trying again.
 */
package com.talnerio.islamhouse.quran.service.util;

import java.io.Serializable;

import com.talnerio.islamhouse.quran.model.Ayah;

/**
 * A simple utility to hold retry information for one ayah
 */
public class RetryCounter implements Serializable {
    private int maxAttempts;
    private int attempts;
    private int sura;
    private int ayah;

    public RetryCounter(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public Ayah getAyah() {
        return new Ayah(sura, ayah);
    }

    // resets the attempt count when the ayah changes
    public void setAyah(int newSura, int newAyah) {
        // The fields start at 0, so a first call with sura 0 and ayah 0 keeps the existing count.
        if (newSura != sura || newAyah != ayah) {
            sura = newSura;
            ayah = newAyah;
            attempts = 0;
        }
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }
    
    public void incrementAttempts() {
        attempts++;
    }

    // -1 means unlimited attempts
    public boolean shouldRetry() {
        boolean retry = true;
        if (maxAttempts == -1) {
            retry = true;
        } else {
            // With maxAttempts 3, after three incrementAttempts calls attempts is 3 and this
            // returns false.
            retry = attempts < maxAttempts;
        }

        return retry;
    }
}
