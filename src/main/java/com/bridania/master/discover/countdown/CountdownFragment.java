package com.bridania.master.discover.countdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.DiscoverTimeUtil;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.SpinnerStyler;
import com.bridania.master.web.WebActivity;

/**
 * Fragment holding a flipper with the countdown timer, the buy tickets view,
 * the Twitter hash tag and the custom text.
 */
public class CountdownFragment extends Fragment {
	
	private static final String TAG = CountdownFragment.class.getSimpleName();
	protected ViewFlipper viewFlipper; // flips between the countdown and the other views
	protected CountdownTicker countdownTimer; // the timer
	protected View countdownLayout; // the inflated countdown layout
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.countdown_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		viewFlipper = (ViewFlipper) view.findViewById(R.id.countdown_view_flipper);
		// The same integer resource sets the footer pager's paging interval, so both footers
		// rotate at one speed.
		viewFlipper.setFlipInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
		
		// Create CountdownView and add to viewFlipper
		addCountdownView();
		
		// Create Buy Tickets View and add to viewFlipper
		View buyTicketsLayout = getLayoutInflater(getArguments()).inflate(R.layout.buy_tickets_layout, null, false);
		// hide UI element if ticket url does not exist
		String ticketURL = PrefsRegistry.getAccountPrefs().getTicketUrl();
		// Buy Tickets appears only when a ticket URL is set, the styler does not hide the layout
		// and the hide flag is off.
		boolean shouldShowBuyTickets = ticketURL != null && !ticketURL.isEmpty();
		shouldShowBuyTickets = shouldShowBuyTickets && !SpinnerStyler.isViewRemoved(buyTicketsLayout);
		shouldShowBuyTickets = shouldShowBuyTickets && !PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_HIDE_TICKETS_IN_COUNTDOWN);
		if (shouldShowBuyTickets) {
			buyTicketsLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The URL is read again at click time, so a URL changed after the view was
					// built is the one opened.
					getActivity().startActivity(WebActivity.createIntent(getActivity()
							, PrefsRegistry.getAccountPrefs().getTicketUrl(), getString(R.string.tickets_title)));
				}
			});
			viewFlipper.addView(buyTicketsLayout);
		}
		
		// Create Twitter Hash and add to viewFlipper
		String twitterHashTag = PrefsRegistry.getSocialPrefs().getTwitterHandle();
		View twitterHashLayout = getLayoutInflater(getArguments()).inflate(R.layout.twitter_hash_layout, null, false);
		boolean shouldShowTwitterHash = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOW_TWITTER_HASH_IN_COUNTDOWN);
		// Shown only when the flag is on and the tag is non-empty.
		shouldShowTwitterHash = shouldShowTwitterHash && twitterHashTag != null && twitterHashTag.length() != 0;
		if (shouldShowTwitterHash) {
			// prefix the hash tag with # if it is missing
			if (!twitterHashTag.contains("#")) {
				// Only a tag with no '#' anywhere gets one; "fest" becomes "#fest", while "a#b"
				// stays as is.
				twitterHashTag = "#" + twitterHashTag;
			}
			TextView twitterHashTextView = (TextView) twitterHashLayout.findViewById(R.id.landing_twitter_hash);
			twitterHashTextView.setText(twitterHashTag);
			
			viewFlipper.addView(twitterHashLayout);
		}
		
		//Create Custom Text and add to viewFlipper
		String backgroundVisibility = PrefsRegistry.getSocialPrefs().getTwitterHandle();
		View customTextLayout = getLayoutInflater(getArguments()).inflate(R.layout.custom_text, null, false);
		boolean shouldShowCustomText = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOULD_SHOW_CUSTOM_TEXT_IN_MARQUEE);
		if (shouldShowCustomText) {
			viewFlipper.addView(customTextLayout);
		}
		
		// show only when there are children and the footer check passes
		if (viewFlipper.getChildCount() == 0 || !DiscoverTimeUtil.shouldHideFooter()) {
			viewFlipper.setVisibility(View.GONE);
		} else {
			viewFlipper.setVisibility(View.VISIBLE);
		}
		
		// Start the viewFlipper if we're multiple views
		if (viewFlipper != null && viewFlipper.getChildCount() > 1) {
			viewFlipper.startFlipping();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Visibility is checked again on resume because shouldHideFooter() depends on time and may
		// have changed since the view was created.
		if (viewFlipper.getChildCount() == 0 || !DiscoverTimeUtil.shouldHideFooter()) {
			viewFlipper.setVisibility(View.GONE);
		} else {
			viewFlipper.setVisibility(View.VISIBLE);
			// The countdown view is added here if the footer check failed during onViewCreated and
			// has passed since.
			if (countdownLayout == null) {
				addCountdownView();
			}
			
			// create the timer if there is none yet
			if (countdownTimer == null) {
				// Remaining time is the expiry in milliseconds minus the user time converted from
				// seconds; a value of zero or less hides the flipper in the ticker's constructor.
				countdownTimer = new CountdownTicker(DiscoverTimeUtil.getExpiryMillis() - (TimeUtils.getUserTime() * 1000L), viewFlipper, new CountdownFinishListener() {
					@Override
					public void onFinish() {
						onCountdownFinished();
					}
				});
			}
			countdownTimer.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (countdownTimer != null) {
			// The timer is cancelled and dropped so that onResume builds a new one from the
			// current time instead of resuming a stale count.
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}
	
	/**
	 * Checks if we should display the countdown and adds the view to viewflipper if true
	 */
	private void addCountdownView() {
		// The countdown is added only while shouldHideFooter() is true and the account enables it;
		// a successful call sets countdownLayout, which onResume uses to avoid adding it twice.
		boolean shouldShowCountdown = DiscoverTimeUtil.shouldHideFooter() &&
				PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOULD_SHOW_COUNTDOWN);
		if (shouldShowCountdown) {
			countdownLayout = getLayoutInflater(getArguments()).inflate(R.layout.count_down_layout, null, false);
			viewFlipper.addView(countdownLayout);
		}
	}
	
	/**
	 * Called when the countdown finishes; does nothing here.
	 */
	protected static void onCountdownFinished() {
	}
}
