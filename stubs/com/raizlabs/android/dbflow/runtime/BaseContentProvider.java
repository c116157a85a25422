/* Stand-in for DBFlow's BaseContentProvider (DBFlow is not served); a_2 is its Module type. */
package com.raizlabs.android.dbflow.runtime;

public abstract class BaseContentProvider {

    public interface a_2 {
    }
}
