package com.bridania.master.discover.countdown;

/**
 * Called when a CountdownTicker completes
 */
public interface CountdownFinishListener {

	/**
	 * Called after the ticker has hidden its flipper.
	 */
	public void onFinish();
}
