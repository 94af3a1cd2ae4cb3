/*
 * Wraps an Android Bundle and reads each value as text, so settings loaded as strings can still be
 * read as booleans; a missing key gives null or the given default.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A Bundle with typed reads. Settings are text, so a boolean may be stored as "true".
 */
public class DataBundle {
    private final Bundle data;

    public DataBundle(Bundle data) {
        // A null bundle becomes an empty one, so no read below needs a null check.
        this.data = data == null ? new Bundle() : data;
    }

    public String getStringData(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolData(String key, boolean defaultValue) {
        Object value = data.get(key);
        // parseBoolean ignores case and gives false for any other text: "TRUE" is true, but "1" or
        // "yes" is false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    public Serializable getSerializableData(String key) {
        return data.getSerializable(key);
    }

    public Bundle getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
