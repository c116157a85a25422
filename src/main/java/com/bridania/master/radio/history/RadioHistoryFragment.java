/*
 * Lists the song history in a list fragment backed directly by the player singleton's songHistory
 * list. When the player is playing during onResume, the fragment attaches itself as the player's
 * song-info callback. The player can then post work to the main thread with a five-second delay
 * and ask for a refresh.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.radio.RadioStreamPlayer;

import java.util.concurrent.TimeUnit;

public class RadioHistoryFragment extends BaseListFragment implements RadioStreamPlayer.SongInfoCallback {
    private RadioHistoryAdapter historyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.watch_history_title));
        historyAdapter = new RadioHistoryAdapter(getActivity(), RadioStreamPlayer.getInstance(getActivity()).songHistory);
        setListAdapter(historyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RadioStreamPlayer.getInstance(getActivity()).isPlaying()) {
            RadioStreamPlayer.getInstance(getActivity()).attachView(this);
        }
    }

    @Override
    public final void postRunnable(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(5L));
    }

    @Override
    public final void onSongInfoUpdated(RadioStreamPlayer.SongInfo songInfo, boolean noTimerRequest) {
        // The list is redrawn only when noTimerRequest is false.
        if (!noTimerRequest) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Context getContext() {
        // Requires the fragment to be attached, since the context is read through getActivity.
        return getActivity().getApplicationContext();
    }
}
