/*
 * Backs the native engine's persistence interface with the private SharedPreferences file
 * "EngineSettings", which EngineImpl also reads for its connection-service flags. Reads fall back
 * to defaults for missing keys, so callers that must tell absence apart from a stored default
 * check hasValueForKey first.
 */
package com.evrizo.engine.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrizo.engine.PersistenceStrategy;

public class PersistenceStrategyImpl extends PersistenceStrategy {

    private Context context;
    private SharedPreferences mPersistence;

    public PersistenceStrategyImpl(Context context) {
        this.context = context;
        mPersistence = context.getSharedPreferences("EngineSettings", Context.MODE_PRIVATE);
    }

    @Override
    public boolean hasValueForKey(String key) {
        return mPersistence.contains(key);
    }

    @Override
    public boolean readBoolValue(String key) {
        // Returns false for a missing key; a key stored with another type throws
        // ClassCastException.
        return mPersistence.getBoolean(key, false);
    }

    @Override
    public int readIntValue(String key) {
        // Returns -1 when the key is missing.
        return mPersistence.getInt(key, -1);
    }

    @Override
    public String readStringValue(String key) {
        return mPersistence.getString(key, "");
    }

    @Override
    public void writeBoolValue(String key, boolean value) {
        SharedPreferences.Editor editor = mPersistence.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }

    @Override
    public void writeIntValue(String key, int value) {
        SharedPreferences.Editor editor = mPersistence.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void writeStringValue(String key, String value) {
        SharedPreferences.Editor editor = mPersistence.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
