package com.garvitor.framework.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the default shared preferences. The int forms take a string resource id whose
 * text is the key, so they reach the same entries as the String forms.
 */
public abstract class AbstractSettings {

    protected final Context mContext;
    protected final SharedPreferences mPreferences;

    protected AbstractSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sets up the shared settings object; called once by the subclass's accessor.
     */
    protected abstract void init(Context context);

    /**
     * Stores the default of every setting that has none yet.
     */
    protected abstract void loadDefaults();

    protected String key(int resKey) {
        return mContext.getString(resKey);
    }

    public boolean contains(int resKey) {
        return mPreferences.contains(key(resKey));
    }

    public void remove(int resKey) {
        mPreferences.edit().remove(key(resKey)).apply();
    }

    public boolean getBoolean(int resKey, boolean defValue) {
        return getBoolean(key(resKey), defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(int resKey, int defValue) {
        return mPreferences.getInt(key(resKey), defValue);
    }

    public long getLong(int resKey, long defValue) {
        return mPreferences.getLong(key(resKey), defValue);
    }

    public float getFloat(int resKey, float defValue) {
        return mPreferences.getFloat(key(resKey), defValue);
    }

    public String getString(int resKey, String defValue) {
        return mPreferences.getString(key(resKey), defValue);
    }

    public void putBoolean(int resKey, boolean value) {
        putBoolean(key(resKey), value);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(int resKey, int value) {
        mPreferences.edit().putInt(key(resKey), value).apply();
    }

    public void putLong(int resKey, long value) {
        mPreferences.edit().putLong(key(resKey), value).apply();
    }

    public void putFloat(int resKey, float value) {
        mPreferences.edit().putFloat(key(resKey), value).apply();
    }

    public void putString(int resKey, String value) {
        mPreferences.edit().putString(key(resKey), value).apply();
    }
}
