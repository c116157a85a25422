/*
 * Abstract AsyncTask base whose subclasses build a list of DiscoverSection in the background; the
 * constructor keeps the TaskCallback in a protected field for them.
 */
package com.bridania.master.discover;

import android.os.AsyncTask;

import com.bridania.master.discover.adapter.DiscoverViewAllAdapter;

import java.util.List;

public abstract class DiscoverLoadTask extends AsyncTask<Object, Void, List<DiscoverViewAllAdapter.DiscoverSection>> {
    /**
     * Set once by the constructor. TaskCallback declares no methods here, so subclasses decide
     * what to call on it.
     */
    protected TaskCallback listener;

    public DiscoverLoadTask(TaskCallback callback) {
        listener = callback;
    }

    public interface TaskCallback {
    }
}
