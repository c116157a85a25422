/* Stand-in for DBFlow's Model interface (DBFlow is not served); e.g is the obfuscated name the code uses. */
package com.raizlabs.android.dbflow.e;

public interface g {
    void save();
}
