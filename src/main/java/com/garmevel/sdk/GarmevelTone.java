package com.garmevel.sdk;

import android.os.Parcelable;

/**
 * Common base class for every broadcast tone.
 */

public abstract class GarmevelTone implements Parcelable {
}
