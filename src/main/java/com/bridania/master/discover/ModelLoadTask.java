/*
 * Abstract AsyncTask base producing a DiscoverItem list; it keeps a method-less Callback2 for
 * subclasses.
 */
package com.bridania.master.discover;

import android.os.AsyncTask;

import java.util.List;

public abstract class ModelLoadTask extends AsyncTask<Object, Void, List<DiscoverItem>> {
    protected Callback2 callback;

    public ModelLoadTask(Callback2 callback) {
        this.callback = callback;
    }

    public interface Callback2 {
    }
}
