/*
 * Plain result holder that pairs a success flag with a message and a string value.
 */
package com.valtetro.android.data;

public final class StatusResult {

    public boolean succeeded;

    public String message;

    public String value;
}
