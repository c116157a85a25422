package com.belrelia.sdk.core.models;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the SDK's models: their JSON (as the screens hand them on and read them back with a plain Gson), and the
 * values of their cache row.
 */
public class BaseModel implements Serializable {

    public String toJson() {
        return new Gson().toJson(this);
    }

    public ContentValues toContentValues() {
        return new ContentValues();
    }
}
