/*
 * Counts down a fixed number of milliseconds, once per second writing the remaining days, hours,
 * minutes and seconds into four text views inside a ViewFlipper, then hides that flipper and
 * notifies a CountdownFinishListener when time runs out. CountdownFragment creates one in onResume
 * from the expiry time, starts it, and cancels it in onPause.
 */
package com.bridania.master.discover.countdown;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

public class CountdownTicker extends CountDownTimer {
	
	public static final String TAG = CountdownTicker.class.getSimpleName();
	private CountdownFinishListener finishListener;
	private ViewFlipper flipper;
	private TextView daysView, hoursView, minutesView, secondsView;

	/**
	 * Timer that ticks every second and shows the remaining time in the flipper's views
	 * @param time_to_countdown_millisec - total time to countdown from in milliseconds
	 * @param countdownView - the underlying view to flip
	 */
	public CountdownTicker (Long time_to_countdown_millisec, ViewFlipper countdownView, CountdownFinishListener finishListener) {
		super(time_to_countdown_millisec, 1000);
		
		this.flipper = countdownView;
		this.finishListener = finishListener;
		
		// findViewById searches the flipper's descendants, so these views are found only if the
		// countdown layout is already one of its children; otherwise they stay null and onTick
		// writes nothing.
		daysView = (TextView) flipper.findViewById(R.id.countdown_days_text_view);
		hoursView = (TextView) flipper.findViewById(R.id.countdown_hours_text_view);
		minutesView = (TextView) flipper.findViewById(R.id.countdown_min_text_view);
		secondsView = (TextView) flipper.findViewById(R.id.countdown_sec_text_view);
		
		// A zero or negative duration hides the flipper at once.
		setFlipperVisible(time_to_countdown_millisec > 0);
	}

	@Override
	public void onFinish() {
		setFlipperVisible(false);
		finishListener.onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(daysView != null && hoursView != null && minutesView != null && secondsView != null) {
			// Each field is taken from whole seconds. For 90061000 ms: 90061 s gives 1 day, 25 -
			// 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 1 second, shown as 01 01 01 01.
			long remainingSeconds = millisUntilFinished / 1000;
			long days = (remainingSeconds / 86400);
			long hours = (remainingSeconds / 3600) - (days * 24);
			long mins = (remainingSeconds / 60) - (days * 24 * 60) - (hours * 60);
			long secs = (remainingSeconds % 60);

			if(days < 10) {
				daysView.setText("0" + days);
			}else{
				daysView.setText(String.valueOf(days));
			}

			if(hours < 10) {
				hoursView.setText("0" + hours);
			}else{
				hoursView.setText(String.valueOf(hours));
			}

			if(mins < 10) {
				minutesView.setText("0" + mins);
			}else{
				minutesView.setText(String.valueOf(mins));
			}

			if(secs < 10) {
				secondsView.setText("0" + secs);
			}else{
				secondsView.setText(String.valueOf(secs));
			}
		}
	}
	
	private void setFlipperVisible(boolean isVisible) {
		if (flipper != null) {
			flipper.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
}
