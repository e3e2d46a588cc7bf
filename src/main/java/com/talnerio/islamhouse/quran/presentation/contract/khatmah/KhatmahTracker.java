/*
 * Empty marker interface; KhatmahRepository implements it.
 */
package com.talnerio.islamhouse.quran.presentation.contract.khatmah;

public interface KhatmahTracker {
}
