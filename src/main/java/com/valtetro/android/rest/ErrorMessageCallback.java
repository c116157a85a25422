/*
 * Base Retrofit callback that turns any failed call into one message string and passes it to
 * onApiError; subclasses supply success and onApiError.
 */
package com.valtetro.android.rest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public abstract class ErrorMessageCallback<T> implements Callback<T> {
    @Override
    public void failure(RetrofitError error) {
        String errorMessage = null;

        if (error.isNetworkError()) {
            errorMessage = "Cannot connect to internet";
        } else {
            if (error.getResponse() != null && error.getResponse().getBody() != null) {
                // Assumes the body is a TypedByteArray, so any other body type raises
                // ClassCastException here; the bytes are decoded with the platform default
                // charset.
                String errorString = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());

                try {
                    JSONObject errorObject = new JSONObject(errorString);
                    // For example, a body of {"error":"Invalid key"} yields the message Invalid
                    // key.
                    errorMessage = errorObject.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // errorMessage is still null when the body was missing, was not JSON, or had no "error"
        // string, so onApiError must accept null.
        onApiError(errorMessage);
    }

    public abstract void onApiError(String errorMessage);
}
