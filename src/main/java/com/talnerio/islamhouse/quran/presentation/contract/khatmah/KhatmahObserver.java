/*
 * Empty marker interface; QuarterRepository implements it.
 */
package com.talnerio.islamhouse.quran.presentation.contract.khatmah;

public interface KhatmahObserver {
}
